package com.valvanex.android.sale_help.entity;

import android.util.Log;

import com.nordato.util.NetworkTool;

public class HttpRequestUtil {
	private static final String TAG = "HttpRequestUtil";

	/** The body of a GET to url, or null when the request fails. */
	public String sendHttpRequest(String url) {
		// Every exception is logged with its stack trace and becomes null, so callers check for
		// null instead of catching.
		try {
			return NetworkTool.getContent(url, "UTF-8", 10000);
		} catch (Exception e) {
			Log.w(TAG, "sendHttpRequest: " + e.getMessage(), e);
			return null;
		}
	}
}
