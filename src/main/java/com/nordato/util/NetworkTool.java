package com.nordato.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTool {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, or one not yet connected, counts as unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The body of a GET to url, decoded with charset; timeout (ms) bounds both connecting and
	 * reading. Throws on a status other than 200.
	 */
	public static String getContent(String url, String charset, int timeout) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The same limit applies to each step: FirUtil's 10000 allows 10 s to connect and 10 s per
		// read.
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		try {
			// Any other status, other 2xx codes included, throws before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode() + ": " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// charset must be a name the platform knows, or this throws.
			return out.toString(charset);
		} finally {
			conn.disconnect();
		}
	}
}
