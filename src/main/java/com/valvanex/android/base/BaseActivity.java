package com.valvanex.android.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

/**
 * 基础Activity: alerts and the loading dialog, whose dismissal by the user comes to onDismiss.
 */
public class BaseActivity extends FragmentActivity implements DialogInterface.OnDismissListener {
    private LoadingDialog loadingDialog;

    public void alert(String msg) {
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定", null).show();
    }

    public void showLoading() {
        showLoading(null);
    }

    /**
     * By default the user can cancel with back, but a touch outside does not close it.
     */
    public void showLoading(String msg) {
        showLoading(msg, true, false);
    }

    /**
     * One dialog object per activity, made on first use and reused after that.
     */
    public void showLoading(String msg, boolean cancelable, boolean cancelOnTouchOutside) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, this);
        }
        loadingDialog.show(msg, cancelable, cancelOnTouchOutside);
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Reached when the dialog closes other than through dismissLoading or a new showLoading.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
