/*
 * Shows the about screen with the common action bar and fills versionText with the app's version
 * name, read through AndroidUtil.
 */
package com.valvanex.android.sale_help;

import android.os.Bundle;
import android.widget.TextView;

import com.leaf.library.util.AndroidUtil;
import com.valvanex.android.sale_help.common.ShActivity;

public class AboutActivity extends ShActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setCommonCustomerActionBar();
		TextView versionText = (TextView) findViewById(R.id.versionText);
		String versionName = AndroidUtil.getVersionName(this);
		versionText.setText(versionName);
	}
}
