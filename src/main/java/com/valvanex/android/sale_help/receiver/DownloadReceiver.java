/*
 * Handles download broadcasts. When a download finishes and the common preferences hold an
 * "ATTACHMENT_FILE" key for its id, it looks up the file's local URI through DownloadManager and
 * starts the intent built by IntentUtil.getInstallIntent. Any other action opens the system
 * downloads screen.
 */
package com.valvanex.android.sale_help.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.leaf.library.util.IntentUtil;
import com.valvanex.android.sale_help.common.ShUtil;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // 获取下载的id
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            // 判断是否是当前下载的apk的id
            SharedPreferences sp = ShUtil.getCommonSp();
            // Only downloads with an "ATTACHMENT_FILE" + id key are acted on, so downloads started
            // elsewhere are ignored.
            if (sp.contains("ATTACHMENT_FILE" + id)) {
                // 获取下载完成后的本地地址
                String address = getLocalUrl(id);

                // An empty or null address, for example when the download row is gone, skips the
                // install intent.
                if (!TextUtils.isEmpty(address)) {
                    Intent installIntent = IntentUtil.getInstallIntent(address);
                    context.startActivity(installIntent);
                }
            }
        } else {
            Intent i = new Intent();
            i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // NEW_TASK is needed because a receiver's context is not an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Queries DownloadManager for one id and returns the COLUMN_LOCAL_URI string of the first row,
     * or null when no row matches. The cursor is closed in finally on both paths.
     */
    private String getLocalUrl(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        DownloadManager downloadManager = (DownloadManager) ShUtil.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = downloadManager.query(query);
        try {
            if (c.moveToFirst()) {
                return c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
            return null;
        } finally {
            c.close();
        }
    }
}
