/*
 * Stand-in for xUtils' LogUtils (not served by any registry): writes to the Android log.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	/**
	 * This stub always logs under one fixed tag, while xUtils' LogUtils builds the tag from the
	 * calling class and method.
	 */
	private static final String TAG = "LogUtils";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
