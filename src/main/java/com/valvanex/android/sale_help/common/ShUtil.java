/*
 * Static helpers shared across the app. They give access to the application, its common
 * preferences and a lazily created database helper. They track the signed-in user, kept as an id
 * in preferences, a row in the local user table and an in-memory cache entry. They also launch
 * modules: lanuchModule picks a route from the module's type, opening the module index screen, a
 * web view, a LocalApp activity or an installed package, or offering to download the package. Any
 * launch failure is reported with one toast.
 */
package com.valvanex.android.sale_help.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.leaf.library.db.SmartDBHelper;
import com.leaf.library.util.AndroidUtil;
import com.leaf.library.util.CacheUtil;
import com.leaf.library.util.CommonUtil;
import com.leaf.library.util.IntentUtil;
import com.valvanex.android.base.BaseSupport;
import com.valvanex.android.sale_help.ModuleIndexActivity;
import com.valvanex.android.sale_help.WebViewActivity;
import com.valvanex.android.sale_help.constants.Configs;
import com.valvanex.android.sale_help.constants.LocalApp;
import com.valvanex.android.sale_help.dao.LocalUserDao;
import com.valvanex.android.sale_help.domain.LocalUserDomain;
import com.valvanex.android.sale_help.domain.ModuleDomain;
import com.valvanex.android.sale_help.support.ApplicationSupport;
import com.valvanex.android.sale_help.widget.AlertDialogImpl;

import java.util.Date;

/*
 * 主要用于处理通用方法
 */
public abstract class ShUtil {
    private static final String TAG = "Common";
    /**
     * Created on the first getDbHelper call and reused by every later call.
     */
    private static SmartDBHelper dbHelper;

    public static Context getApplicationContext() {
        return getApplication().getApplicationContext();
    }

    public static SmartDBHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new SmartDBHelper(getApplicationContext(), "sale_help.db", null,
                    11, Configs.DB.MODELS);
        }
        return dbHelper;
    }

    public static String getNowTimeStr() {
        return CommonUtil.formateDateToString(new Date(), "yyyy-MM-dd HH:mm");
    }

    public static ShApplication getApplication() {
        return ShApplication.getInstance();
    }

    public static SharedPreferences getCommonSp() {
        return getApplication().getSharedPreferences("common", Context.MODE_PRIVATE);
    }

    /* 以下用于获取登录用户信息 */
    public static LocalUserDomain getNowUser() {
        // The cache is tried first; on a miss, the stored id is read and the row is loaded from
        // the user table.
        LocalUserDomain user = (LocalUserDomain) CacheUtil.getCache("NOW_USER");
        if (user == null) {
            int nowUserId = getCommonSp().getInt("NOW_USER_ID", -1);

            if (nowUserId != -1) {
                LocalUserDao userDao = new LocalUserDao();
                user = userDao.get(nowUserId);
                // A missing row, or one with an empty account, counts as no user and is not
                // cached, so the next call queries the table again.
                if (user != null && !TextUtils.isEmpty(user.getAccount())) {
                    CacheUtil.putCache("NOW_USER", user);
                } else {
                    user = null;
                }
            }
        }
        return user;
    }

    public static boolean updateNowUser(LocalUserDomain user) {
        LocalUserDao localUserDao = new LocalUserDao();
        // An existing match decides between updating that row and inserting a new one.
        LocalUserDomain dbUser = localUserDao.findLocalUserDomain(user);

        if (dbUser == null) {
            // After an insert, the row is read back to learn its id; if the insert or that lookup
            // fails, the user's id stays as it was.
            int count = localUserDao.insert(user);
            if (count > 0) {
                dbUser = localUserDao.findLocalUserDomain(user);
                if (dbUser != null) {
                    user.setId(dbUser.getId());
                }
            }
        } else {
            user.setId(dbUser.getId());
            localUserDao.updateWithNull(user);
        }

        boolean result = false;
        Integer userId = user.getId();

        // Only with a known id does the user become current: the id goes to preferences, the
        // object goes to the cache, and true is returned. Otherwise the current user is left
        // unchanged.
        if (userId != null) {
            getCommonSp().edit().putInt("NOW_USER_ID", userId).commit();
            CacheUtil.putCache("NOW_USER", user);
            result = true;
        }
        return result;
    }

    /**
     * 清除用户
     */
    public static void clearNowUser(boolean cleanHandPass) {
        // getNowUser must run before the id is removed below, since it needs that id to find the
        // row when the cache is empty.
        if (cleanHandPass) {
            LocalUserDomain nowUser = getNowUser();
            if (nowUser != null) {
                LocalUserDao localUserDao = new LocalUserDao();
                localUserDao.delete(nowUser.getId());
            }
        }
        // Preferences, cache and cookies are cleared every time, whether or not the stored row is
        // deleted.
        getCommonSp().edit().remove("NOW_USER_ID").commit();
        CacheUtil.clearCache("NOW_USER");
        BaseSupport.clearCookie();
    }

    /*
     * 获取最后的登录用户
     */
    public static LocalUserDomain getLastUser() {
        LocalUserDao localUserDao = new LocalUserDao();
        return localUserDao.getLastUser();
    }

    /**
     * 显示一个信息
     */
    public static void showMsg(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isAppExist(String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Any lookup failure, such as a package that is not installed, is swallowed and
            // reported as false.
            packageInfo = getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 按模块类型启动模块
     * 
     * @param module
     * @return 是否启动成功
     */
    public static boolean lanuchModule(Context context, ModuleDomain module) {
        boolean startSuccess = false;
        try {
            // Types 0 to 3 each choose a route; any other type leaves startSuccess false and ends
            // with the failure toast.
            switch (module.getType()) {
            case 0:
                // 本地native模块
                String url = module.getUrl();
                // A type 0 module without a url opens the module index. A top-level module (parent
                // "-1") passes itself as the app, while a child passes its parent as the app and
                // its own id as MODULE_ID.
                if (TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(context, ModuleIndexActivity.class);
                    String parentId = module.getParent_id();

                    if ("-1".equals(parentId)) {
                        intent.putExtra("APP_ID", module.getId());
                        intent.putExtra("APP_NAME", module.getCname());
                    } else {
                        // If this lookup yields no parent, reading its name throws; the catch
                        // below turns that into a failed launch.
                        ModuleDomain parent = ApplicationSupport.getModule(parentId);
                        intent.putExtra("APP_ID", parentId);
                        intent.putExtra("APP_NAME", parent.getCname());
                        intent.putExtra("MODULE_ID", module.getId());
                    }
                    context.startActivity(intent);

                    startSuccess = true;
                } else {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        // 内部区域
                        url = Configs.serverUrl() + url;
                    }

                    Intent webIntent = new Intent(context, WebViewActivity.class);
                    webIntent.putExtra("WEBVIEW_URL", url);
                    webIntent.putExtra("WEBVIEW_TITLE", module.getCname());
                    context.startActivity(webIntent);

                    startSuccess = true;
                }
                break;
            case 1:
                // 本地webview
                Intent intent = new Intent(context, WebViewActivity.class);
                // Unlike type 0, there is no empty check here, so a null url throws on startsWith
                // and is caught as a failed launch.
                url = module.getUrl();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    // 内部区域
                    url = Configs.serverUrl() + url;
                }
                intent.putExtra("WEBVIEW_URL", url);
                intent.putExtra("WEBVIEW_TITLE", module.getCname());
                context.startActivity(intent);
                startSuccess = true;
                break;
            case 2:
                // 本地应用
                String appName = module.getName();
                // The module name must equal the name of a LocalApp constant; otherwise
                // showLocalApp returns false.
                startSuccess = showLocalApp(context, appName);// 启动app
                break;
            case 3:
                // 下载应用
                String packageName = module.getPackage_name();
                boolean installed = isAppExist(packageName);
                if (installed) {
                    // 开启app
                    Intent appIntent = IntentUtil.getLaunchAppIntent(packageName, module.getActivity_name());
                    context.startActivity(appIntent);
                } else {
                    // 开启下载
                    final String latestUrl = module.getAndriod_url(); // 最新版本的地址
                    final String title = module.getCname();
                    final String fileName = module.getName() + ".apk";

                    // Needs an activity context: any other Context fails this cast, and the launch
                    // is reported as failed.
                    FragmentActivity mActivity = (FragmentActivity) context;

                    new AlertDialogImpl.Builder(mActivity, true).setContent("确认下载 " + title + "？")
                            .setPositive("确定", new AlertDialogImpl.DialogBtnClick() {
                        @Override
                        public void onClick(AlertDialogImpl dialog) {
                            dialog.dismiss();
                            startUpdate(latestUrl, fileName, title);

                        }
                    }).show();

                }
                // Counts as a success once the app is opened or the dialog is shown, even though
                // the download only starts if the user confirms.
                startSuccess = true;
                break;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
        if (!startSuccess) {
            showMsg("启动失败,请升级app到最新版本");
        }
        return startSuccess;
    }

    public static void startUpdate(String url, String fileName, String title) {
        Context context = getApplicationContext();
        // The application context is used, and the file name is stored under a key built from the
        // returned download id, as in the update listener.
        long downloadId = AndroidUtil.downloadFile(context, url, title, fileName);
        getCommonSp().edit().putString("ATTACHMENT_FILE" + downloadId, fileName).commit();
        Toast.makeText(context, "开始下载", Toast.LENGTH_LONG).show();
    }

    /**
     * 显示本地程序
     */
    public static boolean showLocalApp(Context context, String appName) {
        try {
            // valueOf throws for a null name or one that matches no constant; the exception is
            // logged and false is returned.
            LocalApp app = LocalApp.valueOf(appName);
            if (app != null) {
                Intent intent = new Intent(context, app.getClsName());
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * 显示webview
     */
    public static boolean showWebView(Context context, String url, String title) {
        boolean result = false;

        // An empty or null url opens nothing and returns false; the title is passed on without a
        // check.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            Bundle b = new Bundle();
            b.putString("WEBVIEW_URL", url);
            b.putString("WEBVIEW_TITLE", title);
            intent.putExtras(b);
            context.startActivity(intent);
            result = true;
        }
        return result;
    }
}
