/*
 * Reacts to the result of a FirUtil update check. When an update is needed, it shows a dialog that
 * back presses and outside taps cannot dismiss. Confirming downloads the new package through
 * AndroidUtil and records the file name in the common preferences under the download id. The
 * cancle flag decides whether the dialog also offers a cancel button, and showNoNeedMsg decides
 * whether a "no update" toast appears when none is needed.
 */
package com.valvanex.android.sale_help.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.leaf.library.fir.FirUtil;
import com.leaf.library.util.AndroidUtil;
import com.valvanex.android.sale_help.R;

public class CommonTestUpdateListener implements FirUtil.TestUpdateListener {
    private boolean cancle;
    private boolean showNoNeedMsg;

    public CommonTestUpdateListener(boolean cancle, boolean showNoNeedMsg) {
        this.cancle = cancle;
        this.showNoNeedMsg = showNoNeedMsg;
    }

    private AlertDialog.Builder createConfirmDialog(final Context context, final String url, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With setCancelable(false) the buttons are the only way out, so when cancle is false the
        // user can only accept the update.
        builder.setTitle("更新提示").setCancelable(false).setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startUpdate(context, url);
            }
        });
        if (cancle) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        return builder;
    }

    private void startUpdate(Context context, String url) {
        String appName = context.getString(R.string.app_name);
        String fileName = appName + "更新";
        long downloadId = AndroidUtil.downloadFile(context, url, fileName, appName + ".apk");
        // The key joins the prefix with the id returned for this download, so each download gets
        // its own entry.
        ShUtil.getCommonSp().edit().putString("ATTACHMENT_FILE" + downloadId, fileName).commit();
        Toast.makeText(context, "开始更新", Toast.LENGTH_LONG).show();
    }

    @Override
    public void showNeedUpdate(Context context, String url, String msg) {
        AlertDialog.Builder dialog = createConfirmDialog(context, url, msg);
        dialog.show();
    }

    @Override
    public void showNoNeedUpdate(Context context) {
        if (showNoNeedMsg) {
            Toast.makeText(context, "没有更新", Toast.LENGTH_LONG).show();
        }
    }

}
