/*
 * Signs a staff member in with account, password and an SMS verification code, then finishes with
 * RESULT_OK. Leaving the account field looks the account up on the server and sets staffAliasId
 * from zero, one or several matches; several go through UserDialogActivity and onActivityResult.
 * That id is sent with the login request. Requesting a code posts account and password, and on
 * success starts a 60-second countdown in the bound TimerService, which showTimerThread mirrors
 * once per second on the code button. An SMS receiver fills in received codes, and onDestroy
 * releases the receiver, the binding and pending countdown posts.
 */
package com.valvanex.android.sale_help;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Telephony;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.leaf.library.fir.FirUtil;
import com.leaf.library.http.HttpHelper;
import com.valvanex.android.base.BaseSupport;
import com.valvanex.android.base.Response;
import com.valvanex.android.sale_help.common.CommonCallback;
import com.valvanex.android.sale_help.common.CommonTestUpdateListener;
import com.valvanex.android.sale_help.common.ShActivity;
import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.constants.Configs;
import com.valvanex.android.sale_help.constants.RequestEnum;
import com.valvanex.android.sale_help.domain.LocalUserDomain;
import com.valvanex.android.sale_help.entity.UserLoginEntity;
import com.valvanex.android.sale_help.receiver.SMSCodeBroadcast;
import com.valvanex.android.sale_help.service.TimerService;
import com.valvanex.android.sale_help.support.PersonalSupport;
import com.valvanex.android.sale_help.widget.AlertDialogImpl;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends ShActivity implements View.OnClickListener, View.OnFocusChangeListener {
    // 用户账号
    private EditText accountEditText;
    // 密码输入框
    private EditText passwordEditText;
    // 验证码输入框
    private EditText checkCodeText;

    /**
     * Posts countdown refreshes on the thread that created the activity, so showTimmer can update
     * the button.
     */
    private Handler mHandler = new Handler();
    private Button getCheckCodeBtn;
    /**
     * Alias id sent with the login. It comes from the last user, a single lookup match or a dialog
     * pick, and is cleared when the account is deleted or not found, so it may be null at login.
     */
    private String staffAliasId;
    protected boolean isFirstLogin;// 是否为首次登陆
    private SMSCodeBroadcast mReceiver;
    /**
     * Each run refreshes the button and, while the countdown runs, posts itself again after
     * 1000 ms, giving a once-per-second countdown display.
     */
    private Runnable showTimerThread = new Runnable() {
        @Override
        public void run() {
            showTimmer();
            if (timerService.getTimer() >= 0) {
                mHandler.postDelayed(showTimerThread, 1000);
            }
        }
    };

    private TimerService timerService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            timerService = ((TimerService.ServiceBinder) service).getService();
            // A countdown still running in the service when the binding completes is shown again
            // at once.
            if (timerService.getTimer() >= 0) {
                mHandler.post(showTimerThread);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so getCheckCode's success path does not use a service that has gone away;
            // the countdown display stops with it.
            timerService = null;
            mHandler.removeCallbacks(showTimerThread);
        }
    };
    private PersonalSupport support;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The last signed-in user prefills the account field and the alias id.
        LocalUserDomain lastUser = ShUtil.getLastUser();
        setContentView(R.layout.activity_login);
        // 设置自定义的标题栏
        setCommonCustomerActionBar(false);

        findViewById(R.id.loginBtn).setOnClickListener(this);
        View deleteBtn = findViewById(R.id.deleteBtn);
        deleteBtn.setOnClickListener(this);

        accountEditText = (EditText) findViewById(R.id.accountEditText);
        if (lastUser != null) {
            accountEditText.setText(lastUser.getAccount());
            staffAliasId = lastUser.getStaffAliasId();
        }
        ImageView accountImg = (ImageView) findViewById(R.id.accountImg);
        // Besides swapping the icon through super, this watcher shows the clear button only while
        // the account field has text.
        accountEditText.addTextChangedListener(new SimpleTextWatcher(accountImg, R.drawable.login_account_gray,
                R.drawable.login_account_green) {
            @Override
            public void afterTextChanged(Editable s) {
                int count = s.length();
                if (count > 0) {
                    deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    deleteBtn.setVisibility(View.GONE);
                }
                super.afterTextChanged(s);
            }
        });

        ImageView passwordImg = (ImageView) findViewById(R.id.passwordImg);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        // Focus is watched on the account field alone; losing it triggers the server lookup in
        // getUserInfo.
        accountEditText.setOnFocusChangeListener(this);
        passwordEditText.addTextChangedListener(new SimpleTextWatcher(passwordImg, R.drawable.login_pw,
                R.drawable.login_ps_h));

        ImageView yzmImg = (ImageView) findViewById(R.id.yzmImg);
        checkCodeText = (EditText) findViewById(R.id.checkCodeText);
        checkCodeText.addTextChangedListener(new SimpleTextWatcher(yzmImg, R.drawable.login_yzm,
                R.drawable.login_yzm_h));

        TextView registerBtn = (TextView) findViewById(R.id.registerBtn);
        setUnderLine(registerBtn);
        registerBtn.setOnClickListener(this);

        TextView forgetBtn = (TextView) findViewById(R.id.forgetBtn);
        setUnderLine(forgetBtn);
        forgetBtn.setOnClickListener(this);

        getCheckCodeBtn = (Button) findViewById(R.id.getCheckCodeBtn);
        getCheckCodeBtn.setOnClickListener(this);

        // Binding creates the service if needed, so that timerService becomes available.
        // getCheckCode also starts the service, which keeps the countdown running apart from this
        // binding.
        bindService(new Intent(LoginActivity.this, TimerService.class), serviceConnection, BIND_AUTO_CREATE);

        registerSMSReceiver();

        //启动应用后升级检测
        FirUtil.testUpdate(this, new CommonTestUpdateListener(false, false));
    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
        // Unbinding and removing pending posts stop showTimerThread from running after the
        // activity is gone.
        unbindService(serviceConnection);
        mHandler.removeCallbacks(showTimerThread);
    }

    /**
     * A negative timer means no countdown, so the button gets its label back and accepts clicks.
     * Otherwise a value such as 42 shows "42s" and clicks are ignored. showTimerThread stops
     * reposting on the same negative value.
     */
    private void showTimmer() {
        int tim = timerService.getTimer();
        if (tim < 0) {
            mHandler.removeCallbacks(showTimerThread);
            getCheckCodeBtn.setText(R.string.get_check_code_text);
            getCheckCodeBtn.setClickable(true);
        } else {
            getCheckCodeBtn.setText(tim + "s");
            getCheckCodeBtn.setClickable(false);
        }
    }

    private void setUnderLine(TextView textView) {
        // Html.fromHtml turns the u tag into an underline span, keeping the visible wording.
        Spanned string = Html.fromHtml("<u>" + textView.getText().toString() + "</u>");
        textView.setText(string);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deleteBtn:
                accountEditText.setText("");
                // The alias id belongs to the cleared account, so it is dropped too rather than
                // sent with whatever is typed next.
                staffAliasId = null;
                break;
            case R.id.getCheckCodeBtn:
                getCheckCode();
                break;
            case R.id.loginBtn:
                doLogin();
                break;
            case R.id.forgetBtn:
                AlertDialogImpl.Builder builder = new AlertDialogImpl.Builder(this, false);
                builder.setContent(getString(R.string.forget_pass_msg))
                        .setPositive("确定", new AlertDialogImpl.DialogBtnClick() {

                            @Override
                            public void onClick(AlertDialogImpl dialog) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.registerBtn:
                doRegister();
                break;

            default:
                break;
        }
    }

    /**
     * 跳转到注册页面
     */
    private void doRegister() {
        // Registration happens in a web page served from the configured server.
        String url = Configs.serverUrl() + "/guide/register/index";
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL", url);
        intent.putExtra("WEBVIEW_TITLE", "注册");
        startActivity(intent);
    }

    /**
     * 获取验证码
     */
    private void getCheckCode() {
        String account = accountEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        // Account and password must both be present before a code is requested; the first empty
        // field is reported.
        if (TextUtils.isEmpty(account)) {
            alert("帐号为空");
        } else if (TextUtils.isEmpty(password)) {
            alert("密码为空");
        } else {
            showLoading("获取验证码中...");
            // support is replaced for each request, so onDismiss cancels through the most recent
            // one.
            support = new PersonalSupport(this, new Handler(
                    new CommonCallback<JSONObject>(this) {

                        @Override
                        public void onSuccess(RequestEnum request, String msg, JSONObject body) {
                            // The countdown starts only if the service is bound. startService
                            // keeps the service running after unbinding, and its 60 s count drives
                            // the button through showTimerThread.
                            if (timerService != null) {
                                startService(new Intent(LoginActivity.this, TimerService.class));
                                timerService.startTimmer(60);
                                mHandler.post(showTimerThread);
                            }

                        }

                        @Override
                        public void onCallback(RequestEnum request, Response response) {
                            // Each response closes the loading dialog and shows the server message
                            // before CommonCallback's own handling runs.
                            dismissLoading();
                            alert(response.getMsg());
                            super.onCallback(request, response);
                        }
                    }));
            support.doAsyncPost(RequestEnum.GET_VERIFICATIONCODE,
                    HttpHelper.createParams("j_username", account, "j_password", password));
        }
    }

    /**
     * 登录操作
     */
    private void doLogin() {
        String account = accountEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String checkCode = checkCodeText.getText().toString();
        // Fields are checked in order, and only the first empty one is reported; staffAliasId may
        // still be null and is passed as is.
        if (TextUtils.isEmpty(account)) {
            alert("帐号为空");
        } else if (TextUtils.isEmpty(password)) {
            alert("密码为空");
        } else if (TextUtils.isEmpty(checkCode)) {
            alert("请先获取验证码");
        } else {
            // 登陆操作
            doLogin_(account, password, checkCode, staffAliasId);
        }
    }

    private void doLogin_(String j_username, String j_password, String j_authcode, String staffAliasId) {
        showLoading("登录中...");
        support = new PersonalSupport(this, new Handler(new CommonCallback<JSONObject>(this) {
            @Override
            public void onCallback(RequestEnum request, Response response) {
                dismissLoading();
                super.onCallback(request, response);
            }

            @Override
            public void onSuccess(RequestEnum request, String msg, JSONObject body) {
                // RESULT_OK tells the caller that login succeeded.
                LoginActivity.this.setResult(RESULT_OK);
                LoginActivity.this.finish();
            }
        }));
        support.asyncDoLogin(RequestEnum.LOGIN, j_username, j_password, j_authcode, staffAliasId, null);
    }

    /**
     * Shows the highlighted icon while its field has text and the gray one when it is empty; the
     * other two callbacks do nothing.
     */
    private static class SimpleTextWatcher implements TextWatcher {
        private ImageView imgIcon;
        private int grayImg;
        private int greenImg;

        public SimpleTextWatcher(ImageView imgIcon, int grayImg, int greenImg) {
            this.imgIcon = imgIcon;
            this.grayImg = grayImg;
            this.greenImg = greenImg;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int count = s.length();
            if (count > 0) {
                imgIcon.setImageResource(greenImg);
            } else {
                imgIcon.setImageResource(grayImg);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismissed dialog cancels the pending requests made through the latest support; support
        // is null before any request.
        if (support != null) {
            support.cancleAllTasks();
        }
        super.onDismiss(dialog);
    }

    private void registerSMSReceiver() {
        // The null check keeps the receiver from being registered twice; onDestroy unregisters it.
        if (mReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
            // The high priority asks for the SMS broadcast ahead of lower-priority receivers. Each
            // code that SMSCodeBroadcast hands back is put into the code field.
            intentFilter.setPriority(1000);
            mReceiver = new SMSCodeBroadcast(this, new SMSCodeBroadcast.AfterReceive() {

                @Override
                public void autoFill(String code) {
                    System.out.println("code:" + code);
                    checkCodeText.setText(code);
                }
            });
            registerReceiver(mReceiver, intentFilter);
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.accountEditText:
                // Only leaving the account field triggers the lookup, not entering it.
                if (!hasFocus) {
                    getUserInfo();
                }
                break;
        }
    }

    private void getUserInfo() {
        String account = accountEditText.getText().toString();
        // An empty account makes no request.
        if (!TextUtils.isEmpty(account)) {
            showLoading(null, false, false);
            BaseSupport baseSupport = new BaseSupport(this,
                    new Handler(
                            new CommonCallback<List<UserLoginEntity>>(this) {

                                @Override
                                public void onSuccess(RequestEnum request, String msg, List<UserLoginEntity> data) {
                                    dismissLoading();
                                    int size = data.size();
                                    // Zero matches clear the alias id and warn the user. One match
                                    // replaces the typed text with its alias name and takes its
                                    // alias id. More open UserDialogActivity with the list under
                                    // request code 1, and the choice arrives in onActivityResult.
                                    switch (size) {
                                        case 0:
                                            staffAliasId = null;
                                            alert("不存在此工号！");
                                            break;
                                        case 1:
                                            UserLoginEntity userLoginEntity = data.get(0);
                                            // setText here runs the account watcher again, which
                                            // keeps the clear button and icon in step.
                                            accountEditText.setText(userLoginEntity.getAliasName());
                                            staffAliasId = data.get(0).getStaffAliasId();
                                            break;
                                        default:
                                            Intent intent = new Intent(LoginActivity.this,
                                                    UserDialogActivity.class);
                                            intent.putExtra("user", (Serializable) data);
                                            startActivityForResult(intent, 1);
                                            break;
                                    }
                                }

                                @Override
                                public void onFail(RequestEnum request, Response response) {
                                    // Focus goes back to the account field, so leaving it again
                                    // repeats the lookup.
                                    dismissLoading();
                                    alert("工号匹配失败");
                                    accountEditText.requestFocus();
                                }
                            }));
            baseSupport.doAsyncPost(RequestEnum.USERNAME_CHECK, HttpHelper.createParams("j_username", account),
                    UserLoginEntity.class);
        }
    }

    @Override
    protected void onActivityResult(int RequestCode, int ResultCode, Intent data) {
        // The request code is not checked. With data and RESULT_OK, the chosen entity's alias id
        // is taken while the account text stays as typed. Without data, focus returns to the
        // account field.
        if (data != null) {
            switch (ResultCode) {
                case RESULT_OK:
                    UserLoginEntity object = (UserLoginEntity) data.getExtras().get("user");
                    staffAliasId = object.getStaffAliasId();
                    break;
                case RESULT_CANCELED:
                    break;
            }
        } else {
            accountEditText.requestFocus();
        }
    }
}
