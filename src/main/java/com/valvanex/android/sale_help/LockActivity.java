/*
 * Checks a drawn gesture pattern against the one stored for a user, in a login mode or a settings
 * mode chosen by the "from" intent extra. The stored pattern string is parsed in onCreate, and
 * with no user or no stored pattern the activity finishes at once. Each detected pattern is
 * compared with the stored one. A match logs in again through PersonalSupport in login mode, or
 * returns RESULT_OK in settings mode. Each mismatch flashes the wrong state, clears the pattern
 * after 1.5 seconds and uses up one of five tries. Outcomes go back to the caller as result codes.
 */
package com.valvanex.android.sale_help;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.leaf.library.fir.FirUtil;
import com.valvanex.android.base.Response;
import com.valvanex.android.sale_help.common.CommonCallback;
import com.valvanex.android.sale_help.common.CommonTestUpdateListener;
import com.valvanex.android.sale_help.common.ShActivity;
import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.constants.RequestEnum;
import com.valvanex.android.sale_help.domain.LocalUserDomain;
import com.valvanex.android.sale_help.support.PersonalSupport;
import com.valvanex.android.sale_help.widget.AlertDialogImpl;
import com.valvanex.android.sale_help.widget.LockPatternView;
import com.valvanex.android.util.VibratorUtil;

import java.util.List;

import org.json.JSONObject;

public class LockActivity extends ShActivity implements LockPatternView.OnPatternListener, View.OnClickListener{
	public static final String HANDPASS_TYPE_PARAM = "HANDPASS_TYPE_PARAM";
    /**
     * The negative codes -2, -3 and -4 stay distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_FORGET = -2;
    public static final int RESULT_WRONG = -3;
    public static final int RESULT_PASSWORD_CHANGE = -4;
    public static final String LOCK = "lock";
    public static final String LOCK_KEY = "lock_key";

	public static final int TYPE_LOGIN = 0;
	public static final int TYPE_SETTING = 1;
	private static final String TAG = "LockActivity";
	private LocalUserDomain checkUser;
	private LockPatternView lockPatternView;
	private TextView notice1,notice2;
	private List<LockPatternView.Cell> lockPattern;
	/**
	 * Remaining tries, starting at 5 and decremented on each wrong pattern.
	 */
	private int num = 5;
	private int checkFrom = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);
		// When the extra is absent, the mode defaults to login.
		checkFrom = getIntent().getIntExtra("from", TYPE_LOGIN);
		View textviewForget = findViewById(R.id.textview_forget);
		// Any value other than the two types leaves checkUser null, so lockPattern stays null and
		// the activity finishes below.
		switch (checkFrom) {
			case TYPE_LOGIN:{
				setCommonCustomerActionBar(false);
				checkUser = ShUtil.getLastUser();
				textviewForget.setVisibility(View.VISIBLE);
				textviewForget.setOnClickListener(this);
				break;
			}
			case TYPE_SETTING:{
				setCommonCustomerActionBar(true);
				checkUser = ShUtil.getNowUser();
				textviewForget.setVisibility(View.GONE);
				break;
			}
			default:{
				break;
			}
		}
		// The pattern is parsed only when a user exists and has a non-empty stored pattern string.
		if (checkUser != null&&!TextUtils.isEmpty(checkUser.getHandPass())){
			String handPass = checkUser.getHandPass();
			if (!TextUtils.isEmpty(handPass)){
				lockPattern = LockPatternView.stringToPattern(handPass);
			}
		}
		// finish() does not stop onCreate, so the else branch is what keeps the view setup and the
		// update check from running.
		if (lockPattern == null){
			finish();
		}else {
			lockPatternView = (LockPatternView)findViewById(R.id.lock_pattern);
			lockPatternView.setOnPatternListener(this);
			
			notice1 =(TextView)findViewById(R.id.textview_notice1);
			notice2 =(TextView)findViewById(R.id.textview_notice2);
			notice2.setVisibility(View.GONE);
			
			ImageView headerImg = (ImageView)findViewById(R.id.imageView_head);
			headerImg.setImageResource(R.drawable.empty_user);
			// When a pattern exists, this also starts an update check through FirUtil.
			FirUtil.testUpdate(this, new CommonTestUpdateListener(false, false));
		}
	}

	protected void startLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// The "isForget" extra is set to true for LoginActivity, and this screen closes after
		// starting it.
		intent.putExtra("isForget", true);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setting a result, so the caller gets the default RESULT_CANCELED.
		// The event is still passed to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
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
		// List.equals compares element by element in order, so the same cells drawn in a different
		// order count as a mismatch.
		if (pattern.equals(lockPattern)) {
			switch (checkFrom) {
				case TYPE_LOGIN:{
					doLogin();
					break;
				}
				case TYPE_SETTING:{
					setResult(RESULT_OK);
					finish();
					break;
				}
				default:
					break;
			}
		} else {
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			// The pattern stays shown in wrong mode for 1500 ms on the main thread's handler and
			// is then cleared for the next try.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					lockPatternView.clearPattern();
				}
			}, 1500);
			
			// For example, the first miss takes num from 5 to 4 and shows 4 remaining tries, while
			// the fifth miss reaches 0 and ends the check.
			num--;
			if (num == 0) {
				switch (checkFrom) {
					case TYPE_LOGIN:{
						setResult(RESULT_WRONG);
						finish();
						break;
					}
					case TYPE_SETTING:{
						Toast.makeText(this, "您已输错5次，修改或关闭手势密码。", Toast.LENGTH_SHORT).show();
						finish();
						break;
					}
					default:
						break;
				}
			}else{
				notice1.setVisibility(View.GONE);
				// The notice text replaces notice1 and shows the remaining count in red, with a
				// shake animation and a 500 ms vibration.
				notice2.setText("密码错误，还可以输入"+String.valueOf(num)+"次");
				notice2.setTextColor(getResources().getColor(R.color.notice_text_red));
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				notice2.startAnimation(shake);
				VibratorUtil.Vibrate(this, 500);
				notice2.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void doLogin() {
		// The loading indicator is shown first and dismissed in onCallback, before the base
		// callback handles the response.
		showLoading("登录中...");
		
		PersonalSupport support = new PersonalSupport(this, new Handler(new CommonCallback<JSONObject>(this) {
			@Override
			public void onCallback(RequestEnum request, Response response) {
				dismissLoading();
				super.onCallback(request, response);
			}
			@Override
			public void onSuccess(RequestEnum request, String msg, JSONObject body) {
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFail(RequestEnum request, Response response) {
				// A negative code offers a retry, which calls doLogin again, or a cancel, which
				// finishes without a result. Any other failure shows the message and returns
				// RESULT_PASSWORD_CHANGE.
				if (response.getCode() < 0) {
					new AlertDialogImpl.Builder(LockActivity.this, true).setContent(response.getMsg())
                    .setNegative("取消", new AlertDialogImpl.DialogBtnClick() {
                        @Override
                        public void onClick(AlertDialogImpl dialog) {
                        	finish();
                        }
                    }).setPositive("重试", new AlertDialogImpl.DialogBtnClick() {
	                    @Override
	                    public void onClick(AlertDialogImpl dialog) {
	                    	dialog.dismiss();
	                        doLogin();
	                    }
                    }).show();
					return;
				}
				Toast.makeText(LockActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
				setResult(RESULT_PASSWORD_CHANGE);
				finish();
			}
		}));
		// The login reuses the stored account, password and staff alias id, with fixed values in
		// the captcha and client positions.
		support.asyncDoLogin(RequestEnum.LOGIN, checkUser.getAccount(), checkUser.getPassword(), "USE_DEFAULT_CAPTCHA", checkUser.getStaffAliasId(), "APP_V2");
	}

	@Override
	public void onClick(View v) {
		// Only the forget link, registered in login mode, uses this listener. Confirming returns
		// RESULT_FORGET.
		new AlertDialogImpl.Builder(this, true).setContent(getString(R.string.confirm_logout_msg_from_handpass))
		                                                  .setPositive("重新登录", new AlertDialogImpl.DialogBtnClick() {
		                                                      @Override
		                                                      public void onClick(AlertDialogImpl dialog) {
		                                                      	setResult(RESULT_FORGET);
		                                                      	finish();
		                                                      }
		                                                  }).show();
	
	}

}
