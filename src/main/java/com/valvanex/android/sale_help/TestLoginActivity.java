package com.valvanex.android.sale_help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: sends the user to sign in.
 */
public class TestLoginActivity extends Activity {
    private static final int REQUEST_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }
}
