/*
 * Guides the user through drawing an unlock pattern twice, and saves it for the current user once
 * both drawings match. The view reports each finished drawing to onPatternDetected. That method
 * records the first drawing, compares the second with it, sets step and confirm, and calls
 * updateView to apply the matching screen state. On a match the pattern is written through
 * LocalUserDao and the activity finishes with RESULT_OK. On a mismatch the wrong drawing is shown
 * and cleared after 1.5 s, and the user draws again.
 */
package com.valvanex.android.sale_help;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.valvanex.android.sale_help.common.ShActivity;
import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.dao.LocalUserDao;
import com.valvanex.android.sale_help.domain.LocalUserDomain;
import com.valvanex.android.sale_help.widget.AlertDialogImpl;
import com.valvanex.android.sale_help.widget.LockPatternView;
import com.valvanex.android.util.VibratorUtil;

import java.util.ArrayList;
import java.util.List;

public class LockSetupActivity extends ShActivity implements LockPatternView.OnPatternListener {
    private static final String TAG = "LockSetupActivity";
    /**
     * Step values read by updateView; STEP_2 passes straight on to STEP_3, so the screen never
     * rests in it.
     */
    private static final int STEP_1 = 1;
    private static final int STEP_2 = 2;
    private static final int STEP_3 = 3;
    private static final int STEP_4 = 4;
    /**
     * Values of the "from" intent extra; a missing extra is treated as SETUP_FROM_SETTING.
     */
    public static final int SETUP_FROM_SETTING = 1;
    public static final int SETUP_FROM_LOGIN = 2;

    private TextView notice;
    private LockPatternView lockPatternView;
    /**
     * First accepted drawing. It is null until a drawing of four or more cells arrives, and only
     * STEP_1 in updateView sets it back to null.
     */
    private List<LockPatternView.Cell> choosePattern;
    private int step;
    /**
     * Whether the second drawing equalled the first; read only by STEP_4.
     */
    private boolean confirm = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setup);
        setCommonCustomerActionBar();

        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);
        notice = (TextView) findViewById(R.id.textView_notice);
        step = STEP_1;
        updateView();
    }

    @Override
    public void onBackPressed() {
        int from = getIntent().getIntExtra("from", LockSetupActivity.SETUP_FROM_SETTING);
        switch (from) {
            // 从登录进入设置时，返回前先确认是否放弃设置
            case LockSetupActivity.SETUP_FROM_LOGIN:
                AlertDialogImpl.Builder builder = new AlertDialogImpl.Builder(this, true);
                builder.setContent("确定要放弃设置手势密码？").setPositive("确定", new AlertDialogImpl.DialogBtnClick() {
                    @Override
                    public void onClick(AlertDialogImpl dialog) {
                        dialog.dismiss();
                        // Finishing here sets no result, so the caller receives RESULT_CANCELED.
                        finish();
                    }
                }).show();
                break;

            default:
                super.onBackPressed();
                break;
        }
    }

    private void updateView() {
        switch (step) {
            case STEP_1:
                // 提示绘制手势密码
                notice.setText(R.string.notice_first);
                choosePattern = null;
                confirm = false;
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                break;
            case STEP_2:
                // Input is blocked while the state moves on. The recursive call runs STEP_3, which
                // clears the first drawing and re-enables input, and only then is the
                // second-drawing prompt shown.
                lockPatternView.disableInput();
                step = STEP_3;
                updateView();
                notice.setText(R.string.notice_second);
                break;
            case STEP_3:
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                break;
            case STEP_4:
                if (confirm) {
                    lockPatternView.disableInput();
                    // Stores the confirmed pattern in the current user record, then returns
                    // RESULT_OK to the caller.
                    LocalUserDomain nowUser = ShUtil.getNowUser();
                    String pass = LockPatternView.patternToString(choosePattern);
                    LocalUserDao dao = new LocalUserDao();
                    nowUser.setHandPass(pass);
                    dao.update(nowUser);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    lockPatternView.enableInput();

                    // 延迟清除错误的图案
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            lockPatternView.clearPattern();
                        }
                    }, 1500);

                    // Only step is reset here, without calling updateView, so choosePattern stays
                    // set and the next drawing is again compared with the first one. The red
                    // notice colour also stays.
                    step = STEP_1;
                    notice.setText(R.string.notice_second_wrong);
                    notice.setTextColor(getResources().getColor(R.color.notice_text_red));
                    Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
                    notice.startAnimation(shakeAnim);
                    VibratorUtil.Vibrate(this, 500);
                }
                break;
        }
    }

    @Override
    public void onPatternStart() {
        Log.d(TAG, "onPatternStart");
    }

    @Override
    public void onPatternCleared() {
        Log.d(TAG, "onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        Log.d(TAG, "onPatternCellAdded");
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        Log.d(TAG, "onPatternDetected");
        // Drawings shorter than four cells are refused, leaving step and choosePattern unchanged.
        if (pattern.size() < 4) {
            Toast.makeText(this, R.string.lockpattern_recording_incorrect_too_short, Toast.LENGTH_LONG).show();
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        } else {
            if (choosePattern == null) {
                // A copy is kept, so the saved first drawing does not depend on the list the view
                // passes in.
                choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
                Log.d(TAG, "choosePattern size = " + choosePattern.size());
                step = STEP_2;
                updateView();
            } else {
                Log.d(TAG, "choosePattern size = " + choosePattern.size());
                Log.d(TAG, "pattern size = " + pattern.size());
                // List.equals compares cell by cell in order, so the same cells drawn in another
                // order do not match.
                if (choosePattern.equals(pattern)) {
                    Log.d(TAG, "pattern size = " + pattern.size());
                    confirm = true;
                } else {
                    confirm = false;
                }
                step = STEP_4;
                updateView();
            }
        }
    }
}
