package com.leaf.library.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.nordato.util.NetworkTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AndroidUtil {
    /** Whether a network connection is up. */
    public static boolean isConn(Context context) {
        return NetworkTool.isNetworkAvailable(context);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Only the running app's own package is looked up, so this is not expected; unchecked
            // so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /** Hands url to the DownloadManager, saved as fileName in the public Download folder; returns the download's id. */
    public static long downloadFile(Context context, String url, String title, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        // The file goes to shared external storage, so that storage must be available.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id is what DownloadManager needs to query or remove this download later.
        return manager.enqueue(request);
    }

    /** The bitmap saved as a JPEG file in external storage, or null when it can't be written. */
    public static File getFileFromBitmap(Bitmap bitmap) {
        // Named by the current millisecond, so two calls in the same millisecond write the same
        // file.
        File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 90 on the 0 to 100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            // Also when external storage can't be written; no file is handed back then.
            return null;
        }
    }
}
