/*
 * Builds a query URL from intent extras, each URL-encoded and joined with "&". It then appends the
 * subscriber id from TelephonyManager, logs only the part before "?", and opens the URL in a web
 * view through ShUtil. The static instance points to the live activity until it is destroyed.
 */
package com.valvanex.android.sale_help;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.lidroid.xutils.util.LogUtils;
import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.constants.Configs;

public class AzwActivity extends Activity {
	
	/**
	 * Lets other code reach the running activity; onDestroy resets it to null.
	 */
	public static Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		StringBuilder stringBuilder = new StringBuilder(Configs.azwServerUrl()).append("/guide/publicServer/num_validate?");
		
		stringBuilder.append("user_name="+Uri.encode(this.getIntent().getStringExtra("user_name"))+"&");
		stringBuilder.append("password="+Uri.encode(this.getIntent().getStringExtra("password"))+"&");
		stringBuilder.append("grid_list="+Uri.encode(this.getIntent().getStringExtra("grid_list"))+"&");
		stringBuilder.append("tel_1="+Uri.encode(this.getIntent().getStringExtra("tel_1"))+"&");
		stringBuilder.append("tel_2="+Uri.encode(this.getIntent().getStringExtra("tel_2"))+"&");
		stringBuilder.append("login_type="+Uri.encode(this.getIntent().getStringExtra("login_type"))+"&");
		stringBuilder.append("nativeNetName="+Uri.encode(this.getIntent().getStringExtra("nativeNetName"))+"&");
		stringBuilder.append("person="+Uri.encode(this.getIntent().getStringExtra("person")));
		
		
		TelephonyManager mTelephonyMgr = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		String imsi = mTelephonyMgr.getSubscriberId();
		String imei = mTelephonyMgr.getDeviceId();
		
		LogUtils.i("IMSI："+imsi);
		LogUtils.i("IMEI："+imei);
		
		// Unlike the extras, this value is appended without encoding.
		stringBuilder.append("&imsi="+imsi);
		
		// The base path always contains "?", so the substring below always finds it.
		String url=stringBuilder.toString();
		//只记录地址部分,参数中含有密码
		LogUtils.d(url.substring(0, url.indexOf('?')));
		
		ShUtil.showWebView(this, url,"爱装维");
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check keeps a newer instance's reference from being cleared when an older activity
		// is destroyed.
		if (instance == this) {
			instance = null;
		}
	}

	

}
