/*
 * Checks a JSON version manifest against the installed app's version and, when the manifest lists
 * a higher version code, downloads the new APK and opens it in the installer. A constructor stores
 * the activity and handler, reads the installed version, and records either a manifest URL or a
 * ready JSON string. checkVersion or checkVersionAndUpdate then loads the manifest once, from the
 * URL, the built-in test data or the stored string. It parses the entry keyed by this app's
 * package name into the server version, file name, force flag and download URL. A newer version
 * leads to a prompt or, when forced, a direct download on a background thread, whose completion is
 * posted to the handler to verify the file's package and signatures before starting the installer.
 */
package com.nordato.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity {
    private static final String TAG = "Update";
    /**
     * When true, getServerVerCode uses the built-in manifest from getTestJson instead of fetching
     * checkVersionUrl; set it before the first check, because the manifest is then cached in
     * versionJson.
     */
    public boolean isDebug = false;
    private Activity activity = null;
    /**
     * Installed version, filled by getCurrentVersion from the package manager; stays 0 and empty
     * if the lookup fails.
     */
    public int versionCode = 0;
    public String versionName = "";
    /**
     * Version read from the manifest entry; set to -1 when its versionCode cannot be parsed, and
     * the check then reports failure.
     */
    private int lastVersionCode = 0;
    private String lastVersionName = "";
    private String checkVersionUrl = "";//检查版本的url
    private String downApkUrl = "";
    /**
     * File name under external storage that the APK is written to and read back from; starts as
     * the package name and is replaced by the file-name part of the manifest's apkName.
     */
    private String saveApkName = "";
    /**
     * A matching manifest entry may override this with its own isForceUpdate value; when true the
     * download starts without asking.
     */
    boolean isForceUpdate = false;//是否强制更新
    /**
     * Cached manifest text; once non-empty it is reused by every later check instead of being
     * fetched again, unless replaced through setVersionJson.
     */
    private String versionJson = "";
    /**
     * Character set passed to NetworkTool.getContent when fetching the manifest.
     */
    private String charset = "UTF-8";

    /**
     * Takes the manifest URL; the download URL and force flag are only defaults that a matching
     * manifest entry can replace.
     */
    public UpdateActivity(Activity activity, Handler handler, String checkVersionUrl, String downApkUrl, boolean isForceUpdate) {
        init(activity, handler);
        this.downApkUrl = downApkUrl;
        this.checkVersionUrl = checkVersionUrl;
        this.isForceUpdate = isForceUpdate;
    }

    public UpdateActivity(Activity activity, Handler handler, String checkVersionUrl, String downApkUrl, boolean isForceUpdate, String charset) {
        init(activity, handler);
        this.charset = charset;
        this.downApkUrl = downApkUrl;
        this.checkVersionUrl = checkVersionUrl;
        this.isForceUpdate = isForceUpdate;
    }
    
    /**
     * Takes the manifest text directly, so no URL is stored and checks parse this string without
     * fetching; note the boolean comes before the download URL here.
     */
    public UpdateActivity(Activity activity, Handler handler, String checkVersionJson, boolean isForceUpdate, String downApkUrl, String charset) {
        init(activity, handler);
        this.charset = charset;
        this.downApkUrl = downApkUrl;
        this.isForceUpdate = isForceUpdate;
        versionJson = checkVersionJson; 
    }
    
    private void init(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        saveApkName = this.activity.getPackageName();
        // Runs before the URL fields are assigned and needs only the activity, which must be
        // non-null since getPackageName is called on it.
        getCurrentVersion();
    }
    
    /**
     * Does nothing when NetworkTool reports no network, even if a manifest was already supplied;
     * shows nothing when the manifest cannot be loaded or parsed.
     */
    public void checkVersionAndUpdate(boolean isPopNoNewVersionView) {
        if (NetworkTool.isNetworkAvailable(activity) == false) {
            return;
        }
        
        if (getServerVerCode()) {
            // Example: installed versionCode 1 and manifest versionCode "2" gives 2 > 1, so the
            // update dialog appears; equal codes count as up to date.
            if (lastVersionCode > versionCode) {
                doNewVersionUpdate();// 显示更新对话框
            } else if (isPopNoNewVersionView) {
                notNewVersionShow();// 显示已经是新版本对话框
            }
        }
    }
    
    //return -1,失败；0  没有新版本； 1有新版本
    public int checkVersion() {
        int ret = -1; 
        try {
            // The network check is skipped when a manifest string is already held, so a supplied
            // or cached manifest can be checked offline.
            if (versionJson == null || versionJson.equals("")) {
                if (NetworkTool.isNetworkAvailable(activity) == false) {
                    return -1;
                }
            }
            if (getServerVerCode()) {
                if (lastVersionCode > versionCode) {
                    ret = 1;
                } else {
                    ret = 0;
                }
            }
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Called from init; public so the installed version can be read again.
     */
    public void getCurrentVersion() {
        // 获取当前版本号和版本名
        try {
            if (activity != null) {
                PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                versionCode = info.versionCode;
                versionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fixed manifest in the shape the parser expects: one object per package name holding
     * versionCode and versionName as strings, plus optional apkName, isForceUpdate and apkUrl.
     */
    private String getTestJson() {
        String ret = "";
        try {
            JSONObject obj = new JSONObject();
            JSONObject appObj1 = new JSONObject();
            appObj1.put("versionCode","1");
            appObj1.put("versionName","1.0.0");
            obj.put("app1", appObj1);

            // com.uwenke.iTest
            JSONObject appObj2 = new JSONObject();
            appObj2.put("versionCode","2");
            appObj2.put("versionName","1.0.0");
            appObj2.put("apkName","iTest.apk");
            appObj2.put("isForceUpdate",false);
            appObj2.put("apkUrl","http://203.0.113.10/update/itest/iTestSP.apk");
            appObj2.put("iconUrl","http://203.0.113.10/update/itest/icon.png");
            appObj2.put("appDesc","测试程序");
            obj.put("com.uwenke.iTest", appObj2);

            // com.uwenke.manage
            JSONObject appObj3 = new JSONObject();
            appObj3.put("versionCode","1");
            appObj3.put("versionName","1.0.0");
            appObj3.put("apkName", "manage.apk");
            appObj3.put("isForceUpdate", false);
            appObj3.put("apkUrl", "http://203.0.113.10/update/manage/Manage.apk");
            appObj3.put("iconUrl", "http://www.qqtheme.com/touxiang/UploadPic/2009-11/2009119101320367.gif");
            appObj3.put("appDesc", "桌面管理程序");
            obj.put("com.uwenke.manage", appObj3);

            ret = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    // 获取新版本号
    private boolean getServerVerCode() {
        boolean flag = false;

        try {
            // Fetches only when nothing is cached, passing a 4000 ms timeout to
            // NetworkTool.getContent; the fetched text stays cached even if parsing then fails.
            if (versionJson == null || versionJson.equals("")) {
                if (isDebug) {
                    versionJson = getTestJson();
                } else {
                    versionJson = NetworkTool.getContent(checkVersionUrl, charset, 4000);
                }
            }
            
            flag = getServerVerCode(versionJson);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        
        return flag;
    }

    // 获取新版本号
    private boolean getServerVerCode(String json) {
        boolean flag = false;
        try {
            if (json != null && !json.equals("") && activity != null) {
                JSONObject totalObj = new JSONObject(json);
                if (totalObj != null) {
                    JSONObject obj = totalObj.getJSONObject(activity.getPackageName());
                    if (obj == null) {
                        return flag;
                    }
                    // pkg
                    try {
                        // versionCode and versionName are required; if either is missing or the
                        // code is not numeric, the check ends with false.
                        lastVersionCode = Integer.parseInt(obj.getString("versionCode"));
                        lastVersionName = obj.getString("versionName");
                    } catch(Exception e) {
                        lastVersionCode = -1;
                        lastVersionName = "";
                        return flag;
                    }

                    try {
                        String s = obj.getString("apkName");
                        if (s != null && !s.equals("")) {
                            // Only the last path component is kept; for example "update/iTest.apk"
                            // becomes "iTest.apk", so the file lands directly in the external
                            // storage root.
                            saveApkName = new File(s).getName();
                        }
                    } catch(Exception e) {
                        System.err.println();
                    }

                    // Checked after the optional apkName, so the package-name default from init
                    // still counts as a valid name.
                    if (saveApkName == null || "".equals(saveApkName)) {
                        System.out.println("saveApkName为空，不更新");
                        return flag;
                    }

                    // is force update
                    try {
                        // Optional: if absent or not a boolean, the flag set by the constructor
                        // stays.
                        boolean b = obj.getBoolean("isForceUpdate");
                        isForceUpdate = b;
                    } catch(Exception e) {
                        System.err.println();
                    }

                    // down apk url
                    try {
                        // Optional: a missing or empty apkUrl keeps the constructor's download
                        // URL, which must then be non-empty below.
                        String s = obj.getString("apkUrl");
                        if (s != null && !s.equals("")) {
                            downApkUrl = s;
                        }
                    } catch(Exception e) {
                        System.err.println();
                    }

                    if (downApkUrl == null || "".equals(downApkUrl)) {
                        System.out.println("downApkUrl为空，无法更新");
                        return flag;
                    }
                }
                flag = true;
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }

        return flag;
    }

    // 不是新版本
    private void notNewVersionShow() {
        // Shows the installed versionName with a single OK button that only closes the dialog.
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        sb.append(versionName);
        sb.append(",\n已是最新版,无需更新!");
        Dialog dialog = new AlertDialog.Builder(activity).setTitle("软件更新").setMessage(sb.toString()).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 不处理
                    }
                }).create();
        dialog.show();
    }

    // 有新版本
    private void doNewVersionUpdate() {
        if (isForceUpdate) { //强制更新时，不显示提示界面
            // pBar is assigned before downFile because downFile shows it and the later callbacks
            // cancel it.
            pBar = new ProgressDialog(activity);
            pBar.setTitle("发现新版本，正在下载");
            pBar.setMessage("请稍候...");
            pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            downFile(downApkUrl);
        } else {
            // With versionName 1.0.0, lastVersionName 1.1.0 and code 2, the message reads roughly
            // "current 1.0.0, new version 1.1.0 Code:2, update?".
            StringBuffer sb = new StringBuffer();
            sb.append("当前版本:");
            sb.append(versionName);
            sb.append(", 发现新版本:");
            sb.append(lastVersionName);
            sb.append(" Code:");
            sb.append(lastVersionCode);
            sb.append(", 是否更新?");
            Dialog dialog = new AlertDialog.Builder(activity).setTitle("软件更新").setMessage(sb.toString()).setPositiveButton("更新",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Same setup as the forced path; declining simply dismisses the dialog
                            // and changes no state.
                            pBar = new ProgressDialog(activity);
                            pBar.setTitle("正在下载");
                            pBar.setMessage("请稍候...");
                            pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            downFile(downApkUrl);
                        }
                    }).setNegativeButton("暂不更新",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // 不处理
                        }
                    }).create();// 创建
            // 显示对话框
            dialog.show();
        }
    }

    /**
     * Must be called after pBar is set. Runs the HTTP GET on a new thread and writes the response
     * body to saveApkName in external storage, replacing any earlier file; success and failure are
     * both reported through the handler.
     */
    void downFile(final String url) {
        pBar.show();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();

                HttpParams httpParams = client.getParams();
                // Connect timeout of 30 minutes and socket read timeout of 60 minutes, in
                // milliseconds: 30*60*1000 = 1,800,000.
                HttpConnectionParams.setConnectionTimeout(httpParams, 30*60*1000); //半个小时
                HttpConnectionParams.setSoTimeout(httpParams, 60*60*1000); //一个小时

                long startTime = (new Date()).getTime();
                HttpGet get = new HttpGet(url);
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    HttpResponse response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    entity.getContentLength();
                    is = entity.getContent();

                    // This time is taken once the response is received and before the body is
                    // read, so it measures connecting and the response, not the whole download.
                    long t2 = (new Date()).getTime();
                    Log.d(TAG, "down file end, time(millisecond):" + (t2 - startTime));

                    if (is != null) {
                        File file = new File(Environment.getExternalStorageDirectory(), saveApkName);

                        fileOutputStream = new FileOutputStream(file);
                        // Copies in 100 KB chunks until read returns -1 at end of stream.
                        byte[] buf = new byte[100 * 1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                        }
                    }
                    fileOutputStream.flush();
                    long t3 = (new Date()).getTime();
                    Log.d(TAG, "write file end,time(millisecond):" + (t3 - startTime));

                    // Reached only when no exception occurred; any failure, including one from
                    // flush, goes to the catch and shows the failure toast.
                    down();
                } catch (Exception e) {
                    Log.d(TAG, "down file error, time(millisecond):" + ((new Date()).getTime() - startTime), e);
                    // Dialog and toast work is posted to the handler because this runs on a
                    // background thread; the handler is expected to run on the UI thread.
                    handler.post(new Runnable() {
                        public void run() {
                            pBar.cancel();
                            Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                        // abort releases the connection; errors while closing are ignored so they
                        // cannot change the outcome already reported.
                        get.abort();
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    /**
     * Closes the progress dialog and runs update on the handler's thread.
     */
    void down() {
        handler.post(new Runnable() {
            public void run() {
                pBar.cancel();
                update();
            }
        });
    }
    
    void update() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);

        File file = new File(Environment.getExternalStorageDirectory(), saveApkName);
        // The file is deleted and no installer starts unless it is the same package signed like
        // the installed app; the failure is only logged.
        if (!isSignedLikeInstalledApp(file)) {
            Log.e(TAG, "downloaded package does not match the installed application");
            file.delete();
            return;
        }
        // For a name ending in .apk this yields the Android package archive type, which lets the
        // installer handle the ACTION_VIEW intent.
        String type = getMIMEType(file);
        intent.setDataAndType(Uri.fromFile(file), type);

        activity.startActivity(intent);
    }

    /**
     * Returns the cached manifest, which can be handed to another instance's JSON constructor or
     * to setVersionJson to avoid a second fetch.
     */
    public String getVersionJson() {
        return versionJson;
    }

    /**
     * Reads the archive's package info with signatures; a file that cannot be parsed or declares
     * another package name fails. Arrays.equals needs the same signatures in the same count and
     * order, and an archive with no signatures never matches.
     */
    private boolean isSignedLikeInstalledApp(File file) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !activity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Replaces the cached manifest; passing null or an empty string makes the next check fetch
     * again, or use the test data in debug mode.
     */
    public void setVersionJson(String versionJson) {
        this.versionJson = versionJson;
    }

    private String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        /* 取得扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

        /* 依扩展名的类型决定MimeType */
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*";
        }
        if (end.equals("apk")) {
        } else {
            type += "/*";
        }
        return type;
    }

    /**
     * Created anew for each download by doNewVersionUpdate, shown by downFile and cancelled by its
     * callbacks; public so callers can reach the dialog.
     */
    public ProgressDialog pBar;
    /**
     * Set by init; all UI updates from the download thread are posted through it.
     */
    private Handler handler;
}
