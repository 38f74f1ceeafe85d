package com.valvanex.android.sale_help;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.valvanex.android.sale_help.common.ShActivity;
import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.dao.LocalUserDao;
import com.valvanex.android.sale_help.domain.LocalUserDomain;

/**
 * The gesture password's settings: on (setup), off and change, each of the last two after the
 * current pattern is drawn.
 */
public class SettingLockActivity extends ShActivity implements View.OnClickListener {
    /**
     * Request codes of this screen; onActivityResult tells the flows apart by them.
     */
    private static final int REQUEST_SETUP = 1;
    private static final int REQUEST_CLOSE = 2;
    private static final int REQUEST_CHANGE = 3;

    private CheckBox switcher;
    private View changeLockRowBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_pass);
        setCommonCustomerActionBar();
        switcher = (CheckBox) findViewById(R.id.switcher);
        changeLockRowBtn = findViewById(R.id.changeLockRowBtn);
        findViewById(R.id.openLockRowBtn).setOnClickListener(this);
        changeLockRowBtn.setOnClickListener(this);
        showState();
    }

    /**
     * An empty string counts as no gesture password, as null does.
     */
    private boolean hasHandPass() {
        return !TextUtils.isEmpty(ShUtil.getNowUser().getHandPass());
    }

    private void showState() {
        switcher.setChecked(hasHandPass());
        // The change row appears only while a pattern is stored.
        changeLockRowBtn.setVisibility(hasHandPass() ? View.VISIBLE : View.GONE);
    }

    private void checkPattern(int requestCode) {
        Intent intent = new Intent(this, LockActivity.class);
        intent.putExtra("from", LockActivity.TYPE_SETTING);
        startActivityForResult(intent, requestCode);
    }

    private void setupPattern() {
        Intent intent = new Intent(this, LockSetupActivity.class);
        intent.putExtra("from", LockSetupActivity.SETUP_FROM_SETTING);
        startActivityForResult(intent, REQUEST_SETUP);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.openLockRowBtn:
            // With a pattern stored, this row turns it off once the current pattern is drawn;
            // without one, it goes to setup.
            if (hasHandPass()) {
                checkPattern(REQUEST_CLOSE);
            } else {
                setupPattern();
            }
            break;
        case R.id.changeLockRowBtn:
            checkPattern(REQUEST_CHANGE);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CLOSE:
                LocalUserDomain nowUser = ShUtil.getNowUser();
                // The pattern is cleared in memory and saved with updateWithNull, so the stored
                // row loses it too.
                nowUser.setHandPass(null);
                new LocalUserDao().updateWithNull(nowUser);
                break;
            case REQUEST_CHANGE:
                // The new pattern is set up only after the current one passes; setup's answer
                // returns as REQUEST_SETUP.
                setupPattern();
                break;
            }
        }
        // Runs on every result, canceled ones included, because setup may or may not have stored a
        // pattern.
        showState();
    }
}
