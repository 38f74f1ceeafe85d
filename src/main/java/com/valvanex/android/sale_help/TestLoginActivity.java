package com.valvanex.android.sale_help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.dao.LocalUserDao;
import com.valvanex.android.sale_help.domain.LocalUserDomain;

/**
 * The launcher: the last user's gesture password, or else the password login; after a password
 * login the gesture password's setup when the user has none; then the main screen.
 */
public class TestLoginActivity extends Activity {
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_LOCK = 2;
    private static final int REQUEST_SETUP = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalUserDomain lastUser = ShUtil.getLastUser();
        // Gesture login only for a last user with a non-empty pattern; in every other case the
        // password login runs.
        if (lastUser != null && !TextUtils.isEmpty(lastUser.getHandPass())) {
            Intent intent = new Intent(this, LockActivity.class);
            intent.putExtra("from", LockActivity.TYPE_LOGIN);
            startActivityForResult(intent, REQUEST_LOCK);
        } else {
            startLogin();
        }
    }

    private void startLogin() {
        startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
    }

    private void openMain() {
        startActivity(new Intent(this, IndexTabActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_LOCK:
            switch (resultCode) {
            case RESULT_OK:
                openMain();
                return;
            case LockActivity.RESULT_FORGET:
            case LockActivity.RESULT_WRONG:
                // The pattern can't be drawn: it is dropped, and the user signs in by password.
                LocalUserDomain lastUser = ShUtil.getLastUser();
                lastUser.setHandPass(null);
                new LocalUserDao().updateWithNull(lastUser);
                startLogin();
                return;
            // The pattern stays stored, but the user has to enter the password again.
            case LockActivity.RESULT_PASSWORD_CHANGE:
                startLogin();
                return;
            }
            break;
        case REQUEST_LOGIN:
            if (resultCode == RESULT_OK) {
                // The pattern of the user now signed in decides whether setup comes before the
                // main screen.
                if (TextUtils.isEmpty(ShUtil.getNowUser().getHandPass())) {
                    Intent intent = new Intent(this, LockSetupActivity.class);
                    intent.putExtra("from", LockSetupActivity.SETUP_FROM_LOGIN);
                    startActivityForResult(intent, REQUEST_SETUP);
                } else {
                    openMain();
                }
                return;
            }
            break;
        // The result is ignored: the main screen opens whether a pattern was set or not.
        case REQUEST_SETUP:
            openMain();
            return;
        }
        // Any other outcome, such as a cancel or an unknown code, closes the launcher without
        // opening the main screen.
        finish();
    }
}
