package com.valvanex.android.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基础Fragment: its view comes from onInitView; the loading dialog's dismissal by the user comes to onDismiss.
 */
public abstract class BaseFragment extends Fragment implements DialogInterface.OnDismissListener {
    private LoadingDialog loadingDialog;

    /**
     * Subclasses build and return the fragment's root view here; onCreateView only hands the call
     * on.
     */
    public abstract View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onInitView(inflater, container, savedInstanceState);
    }

    public void showLoading(String msg, boolean cancelable, boolean cancelOnTouchOutside) {
        if (loadingDialog == null) {
            // getActivity() is null before attach and after detach, so call this only while the
            // fragment is attached.
            loadingDialog = new LoadingDialog(getActivity(), this);
        }
        loadingDialog.show(msg, cancelable, cancelOnTouchOutside);
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /** Clicks on the fragment's views; a fragment that listens for them overrides it. */
    public void onClick(View v) {
    }

    /**
     * Reached only when the dialog closes other than through dismissLoading or a new showLoading;
     * override it to stop the work behind it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
