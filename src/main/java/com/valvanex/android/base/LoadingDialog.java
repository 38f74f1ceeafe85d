package com.valvanex.android.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.valvanex.android.sale_help.R;

/**
 * The loading dialog of a screen (layout leaf_item_loading_dialog): at most one shows at a time.
 */
class LoadingDialog {
    private final Context context;
    private final DialogInterface.OnDismissListener listener;
    private Dialog dialog;

    LoadingDialog(Context context, DialogInterface.OnDismissListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Shows msg (no text when null) in place of the dialog showing now. */
    void show(String msg, boolean cancelable, boolean cancelOnTouchOutside) {
        // The old dialog goes first, so only one shows at a time. Its silent dismissal keeps a
        // replacement from looking like a user's cancel.
        dismiss();
        dialog = new Dialog(context, R.style.leaf_loading_dialog);
        dialog.setContentView(R.layout.leaf_item_loading_dialog);
        ((TextView) dialog.findViewById(R.id.leaf_progress_text)).setText(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    /** Closes the dialog without telling the listener, which hears only of a user's cancel. */
    void dismiss() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            // Cleared so that a second dismiss does nothing.
            dialog = null;
        }
    }
}
