package com.leaf.library.fir;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.leaf.library.util.AndroidUtil;
import com.nordato.util.NetworkTool;

import org.json.JSONObject;

/**
 * Asks fir.im's latest-version API whether a newer build of the app is out. The app's fir.im id and
 * API token are its manifest's meta-data FIR_APP_ID and FIR_API_TOKEN; the setting fir.url (a system
 * property) points the API elsewhere.
 */
public class FirUtil {
    private static final String TAG = "FirUtil";
    /**
     * The app id is appended straight after this, so a base URL must end with a slash.
     */
    public static final String DEFAULT_URL = "http://api.fir.im/apps/latest/";

    public static String getBaseUrl() {
        return System.getProperty("fir.url", DEFAULT_URL);
    }

    /**
     * Off the main thread, fetches the latest version; on the main thread, calls showNeedUpdate with
     * its install URL and change log when its build is above the app's version code, else
     * showNoNeedUpdate. A failed request calls neither.
     */
    public static void testUpdate(final Context context, final TestUpdateListener listener) {
        // Bound to the main looper so the listener runs on the UI thread whatever thread calls
        // testUpdate.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // metaData is null when the manifest has no meta-data; that, a network failure
                    // and bad JSON all end in the catch below.
                    Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA).metaData;
                    JSONObject latest = new JSONObject(NetworkTool.getContent(getBaseUrl() + meta.getString("FIR_APP_ID")
                            + "?api_token=" + meta.getString("FIR_API_TOKEN"), "UTF-8", 10000));
                    // A missing build counts as 0, so no update is reported. The build number is
                    // compared with the versionCode.
                    final boolean need = latest.optInt("build", 0) > AndroidUtil.getVersionCode(context);
                    final String url = latest.optString("installUrl");
                    final String msg = latest.optString("changelog");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (need) {
                                listener.showNeedUpdate(context, url, msg);
                            } else {
                                listener.showNoNeedUpdate(context);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Failures are only logged and the listener hears nothing, so callers must not
                    // wait on a reply.
                    Log.w(TAG, "testUpdate: " + e.getMessage(), e);
                }
            }
        }, TAG).start();
    }

    public interface TestUpdateListener {
        /**
         * url and msg are empty strings when the response has no installUrl or changelog.
         */
        void showNeedUpdate(Context context, String url, String msg);

        void showNoNeedUpdate(Context context);
    }
}
