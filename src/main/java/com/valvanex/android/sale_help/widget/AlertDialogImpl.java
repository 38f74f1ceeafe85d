package com.valvanex.android.sale_help.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvanex.android.sale_help.R;

/**
 * The app's dialog (layout alertdialog_view): a title, a text and up to two buttons.
 */
public class AlertDialogImpl extends Dialog {

    /**
     * Private, so dialogs are only made through Builder.
     */
    private AlertDialogImpl(Context context) {
        super(context, R.style.common_dialog);
        setContentView(R.layout.alertdialog_view);
    }

    public interface DialogBtnClick {
        void onClick(AlertDialogImpl dialog);
    }

    public static class Builder {
        private final AlertDialogImpl dialog;

        /** cancelable: whether back closes the dialog. */
        public Builder(Context context, boolean cancelable) {
            dialog = new AlertDialogImpl(context);
            dialog.setCancelable(cancelable);
            // The title bar and both buttons start hidden, and each appears only when its setter
            // is called; a dialog with only content has no buttons.
            dialog.findViewById(R.id.dialog_title_linear).setVisibility(View.GONE);
            dialog.findViewById(R.id.dialog_sure).setVisibility(View.GONE);
            dialog.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        }

        public Builder setTitle(String title) {
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            // An empty or null title hides the title bar again.
            dialog.findViewById(R.id.dialog_title_linear).setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            return this;
        }

        public Builder setContent(String content) {
            ((TextView) dialog.findViewById(R.id.dialog_content)).setText(content);
            return this;
        }

        public Builder setPositive(String text, DialogBtnClick click) {
            return setButton(R.id.dialog_sure, text, click);
        }

        public Builder setNegative(String text, DialogBtnClick click) {
            return setButton(R.id.dialog_cancel, text, click);
        }

        private Builder setButton(int id, String text, final DialogBtnClick click) {
            Button button = (Button) dialog.findViewById(id);
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            // The listener does not dismiss the dialog, so click has to do that if it is wanted.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // click must not be null, or pressing the button throws.
                    click.onClick(dialog);
                }
            });
            return this;
        }

        /**
         * Builder keeps the same instance, so setters called after show still change the shown
         * dialog.
         */
        public AlertDialogImpl show() {
            dialog.show();
            return dialog;
        }
    }
}
