/*
 * Validates the old, new and confirm fields, hashes both passwords with MD5 in uppercase and posts
 * them as CHANGE_PASSWORD through a new BaseSupport. A loading indicator stays up until the
 * Handler's CommonCallback receives the reply. The activity finishes only on success.
 */
package com.valvanex.android.sale_help;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.leaf.library.http.HttpHelper;
import com.leaf.library.util.Md5Util;
import com.valvanex.android.base.BaseSupport;
import com.valvanex.android.base.Response;
import com.valvanex.android.sale_help.common.CommonCallback;
import com.valvanex.android.sale_help.common.ShActivity;
import com.valvanex.android.sale_help.constants.RequestEnum;

public class ChangePwdActivity extends ShActivity implements View.OnClickListener{

    private EditText oldPasswordText;
    private EditText newPasswordText;
    private EditText confirmPasswordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        setCommonCustomerActionBar();
        oldPasswordText = (EditText) findViewById(R.id.oldPasswordText);
        newPasswordText = (EditText) findViewById(R.id.newPasswordText);
        confirmPasswordText = (EditText) findViewById(R.id.confirmPasswordText);
        findViewById(R.id.confirmBtn).setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        // Only the confirm button is handled; other ids are ignored.
        switch (view.getId()){
            case R.id.confirmBtn:
                this.doChangePassword();
                break;
        }
    }

    private void doChangePassword() {
        String oldPasswordString = oldPasswordText.getText().toString();
        String newPasswordString = newPasswordText.getText().toString();
        String confirmPasswordString = confirmPasswordText.getText().toString();

        if(TextUtils.isEmpty(oldPasswordString)){
            Toast.makeText(this,"旧密码不能为空",Toast.LENGTH_LONG).show();
            return;
        }

        // Empty and too-short new passwords show the same text; for example, "abc12" has length 5,
        // so it fails the check at 6.
        if(TextUtils.isEmpty(newPasswordString)){
            Toast.makeText(this,"密码长度太短",Toast.LENGTH_LONG).show();
            return;
        }
        if(newPasswordString.length() < 6){
            Toast.makeText(this,"密码长度太短",Toast.LENGTH_LONG).show();
            return;
        }
        if(!newPasswordString.equals(confirmPasswordString)){
            Toast.makeText(this,"两次输入的密码不一致",Toast.LENGTH_LONG).show();
            return;
        }

        // Both passwords are sent as uppercase hex MD5 digests, never as plain text.
        String md5OldPass = Md5Util.string2MD5(oldPasswordString).toUpperCase();
        String md5NewPass = Md5Util.string2MD5(newPasswordString).toUpperCase();

        // Dismissed in onCallback before super handles the response, so the indicator goes away on
        // success and on failure alike.
        showLoading("提交中...");
        // The Handler is created on the UI thread, so the callback runs there;
        // RequestEnum.CHANGE_PASSWORD serves as the AsyncActionIdMaker.
        new BaseSupport(this, new Handler(new CommonCallback<Object>(this) {
            @Override
            public void onCallback(RequestEnum request, Response response) {
                dismissLoading();
                super.onCallback(request, response);
            }

            @Override
            public void onSuccess(RequestEnum request, String msg, Object body) {
                super.onSuccess(request, msg, body);
                // Reached only through onSuccess, so on failure the screen stays open to be
                // retried.
                finish();
            }
        })).doAsyncPost(RequestEnum.CHANGE_PASSWORD, HttpHelper.createParams("oldPass", md5OldPass, "newPass", md5NewPass));

    }

}
