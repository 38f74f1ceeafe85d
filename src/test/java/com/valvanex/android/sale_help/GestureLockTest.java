package com.valvanex.android.sale_help;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvanex.android.base.BaseSupport;
import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.dao.LocalUserDao;
import com.valvanex.android.sale_help.domain.LocalUserDomain;
import com.valvanex.android.sale_help.widget.LockPatternView;

public class GestureLockTest extends AppTestBase {

    /** Draws cells (row * 3 + column) on the activity's pattern view with one stroke. */
    private static void draw(Activity activity, int... cells) {
        LockPatternView view = (LockPatternView) activity.findViewById(R.id.lock_pattern);
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            // Each cell is hit at the centre of its third of the view. Cell 5 is row 1, column 2,
            // so x = 5/6 of the width and y = 3/6 of the height.
            x = view.getWidth() * (cells[i] % 3 * 2 + 1) / 6f;
            y = view.getHeight() * (cells[i] / 3 * 2 + 1) / 6f;
            // The first point is DOWN and the rest are MOVE, so all the cells form one stroke.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The UP at the last point ends the pattern.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void storePattern(String handPass) {
        LocalUserDomain user = ShUtil.getNowUser();
        user.setHandPass(handPass);
        // The pattern is written straight into the user record as cell digits, for example "0125",
        // skipping the setup screen.
        new LocalUserDao().updateWithNull(user);
    }

    @Test
    public void afterPasswordLoginTheSetupStoresAPatternDrawnTwice() throws Exception {
        Activity launcher = Robolectric.buildActivity(TestLoginActivity.class).setup().get();
        Activity login = next(launcher, LoginActivity.class);
        signIn();
        // After the password login, the launcher receives OK and opens the setup screen.
        login.setResult(Activity.RESULT_OK);
        login.finish();
        returnTo(launcher, login);
        LockSetupActivity setup = next(launcher, LockSetupActivity.class);
        assertEquals(LockSetupActivity.SETUP_FROM_LOGIN, setup.getIntent().getIntExtra("from", 0));
        assertEquals(setup.getString(R.string.notice_first), text(setup, R.id.textView_notice));

        // Three cells are too short; four are accepted.
        draw(setup, 0, 1, 2);
        assertEquals(setup.getString(R.string.lockpattern_recording_incorrect_too_short), ShadowToast.getTextOfLatestToast());
        draw(setup, 0, 1, 2, 5);
        assertEquals(setup.getString(R.string.notice_second), text(setup, R.id.textView_notice));
        // A second drawing that differs from the first only shows a notice. The screen stays open
        // for another try.
        draw(setup, 0, 1, 2, 4);
        assertEquals(setup.getString(R.string.notice_second_wrong), text(setup, R.id.textView_notice));
        assertFalse(setup.isFinishing());
        draw(setup, 0, 1, 2, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        // No log line may contain "row=", so drawn cells are never written to the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("the pattern stays out of the log: " + item.msg, String.valueOf(item.msg).contains("row="));
        }

        LocalUserDomain stored = new LocalUserDao().get(ShUtil.getNowUser().getId());
        assertEquals(java.util.Arrays.asList(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(0, 1),
                LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2)), LockPatternView.stringToPattern(stored.getHandPass()));
        returnTo(launcher, setup);
        assertTrue(launcher.isFinishing());
        assertEquals(IndexTabActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRightPatternAtStartSignsInAgain() throws Exception {
        signIn();
        storePattern("0125");
        // With the cookie gone, the session can only come back through the lock screen's own
        // sign-in.
        BaseSupport.clearCookie();
        Activity launcher = Robolectric.buildActivity(TestLoginActivity.class).setup().get();
        LockActivity lock = next(launcher, LockActivity.class);
        draw(lock, 0, 1, 2, 5);
        // The sign-in is asynchronous, so the test waits for the lock screen to finish.
        waitFor(lock::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertNotNull(BaseSupport.findCookieByName("JSESSIONID"));
        returnTo(launcher, lock);
        assertTrue(launcher.isFinishing());
        assertEquals(IndexTabActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fiveWrongTriesOrForgettingDropThePatternForThePasswordLogin() throws Exception {
        signIn();
        storePattern("0125");
        Activity launcher = Robolectric.buildActivity(TestLoginActivity.class).setup().get();
        LockActivity lock = next(launcher, LockActivity.class);
        // Each wrong try shows how many are left, from 4 down to 1. The fifth ends the lock with
        // RESULT_WRONG.
        for (int left = 4; left > 0; left--) {
            draw(lock, 0, 1, 2, 4);
            assertEquals("密码错误，还可以输入" + left + "次", text(lock, R.id.textview_notice2));
        }
        draw(lock, 0, 1, 2, 4);
        assertEquals(LockActivity.RESULT_WRONG, shadowOf(lock).getResultCode());
        returnTo(launcher, lock);
        next(launcher, LoginActivity.class);
        // The failed attempts also erased the stored pattern.
        assertTrue(TextUtils.isEmpty(ShUtil.getLastUser().getHandPass()));

        // The pattern is stored again because the fifth wrong try erased it.
        storePattern("0125");
        launcher = Robolectric.buildActivity(TestLoginActivity.class).setup().get();
        lock = next(launcher, LockActivity.class);
        lock.findViewById(R.id.textview_forget).performClick();
        // Forgetting takes effect only after confirming in the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertEquals(LockActivity.RESULT_FORGET, shadowOf(lock).getResultCode());
        returnTo(launcher, lock);
        next(launcher, LoginActivity.class);
    }

    @Test
    public void settingsTurnThePatternOnAndOffAndChangeIt() throws Exception {
        signIn();
        SettingLockActivity settings = Robolectric.buildActivity(SettingLockActivity.class).setup().get();
        CheckBox switcher = (CheckBox) settings.findViewById(R.id.switcher);
        // The switch is off because no pattern is stored yet.
        assertFalse(switcher.isChecked());

        settings.findViewById(R.id.openLockRowBtn).performClick();
        LockSetupActivity setup = next(settings, LockSetupActivity.class);
        draw(setup, 0, 3, 6, 7);
        draw(setup, 0, 3, 6, 7);
        returnTo(settings, setup);
        assertTrue(switcher.isChecked());

        settings.findViewById(R.id.changeLockRowBtn).performClick();
        // Changing the pattern first asks for the current one, with "from" set to TYPE_SETTING.
        LockActivity check = next(settings, LockActivity.class);
        assertEquals(LockActivity.TYPE_SETTING, check.getIntent().getIntExtra("from", -1));
        draw(check, 0, 3, 6, 7);
        returnTo(settings, check);
        setup = next(settings, LockSetupActivity.class);
        draw(setup, 2, 4, 6, 8);
        draw(setup, 2, 4, 6, 8);
        returnTo(settings, setup);
        assertEquals("2468", ShUtil.getNowUser().getHandPass());

        // When the lock is on, this row turns it off, but only after the current pattern is drawn.
        // A wrong pattern keeps the check open.
        settings.findViewById(R.id.openLockRowBtn).performClick();
        check = next(settings, LockActivity.class);
        draw(check, 0, 3, 6, 7);
        assertFalse(check.isFinishing());
        draw(check, 2, 4, 6, 8);
        returnTo(settings, check);
        assertFalse(switcher.isChecked());
        assertTrue(TextUtils.isEmpty(new LocalUserDao().get(ShUtil.getNowUser().getId()).getHandPass()));
    }
}
