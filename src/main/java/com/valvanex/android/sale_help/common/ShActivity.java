/*
 * Base activity that fills a shared header bar. It sets the header title from the activity title
 * and either hides the back button or routes its clicks through onActionBarBackBtnPressed.
 * Subclasses may override that hook; by default it acts like the system back key.
 */
package com.valvanex.android.sale_help.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvanex.android.base.BaseActivity;
import com.valvanex.android.sale_help.R;

public class ShActivity extends BaseActivity {
    /**
     * 虚拟tag名称
     */
    protected final String TAG = "Common";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected View setCommonCustomerActionBar() {
        return setCommonCustomerActionBar(true);
    }

    /**
     * Looks views up in the current content, so it must run after the layout is set, and it
     * returns null when there is no headBar. The title view is optional, but a headBar is expected
     * to contain backBtn.
     */
    protected View setCommonCustomerActionBar(boolean visiableBackBtn) {
        View customerView = findViewById(R.id.headBar);
        if (customerView != null) {
            TextView titleText = (TextView) customerView.findViewById(R.id.titleText);
            if (titleText != null) {
                titleText.setText(getTitle());
            }
            View backBtn = customerView.findViewById(R.id.backBtn);

            if (!visiableBackBtn) {
                backBtn.setVisibility(View.GONE);
            } else {
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onActionBarBackBtnPressed();
                    }
                });
            }
        }
        return customerView;
    }

    protected void onActionBarBackBtnPressed() {
        onBackPressed();
    }

}
