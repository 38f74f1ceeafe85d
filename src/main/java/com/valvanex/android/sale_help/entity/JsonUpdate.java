/*
 * Parses a JSON text into a NetVersionForUpadate and copies download_token into it when the text
 * contains that name.
 */
package com.valvanex.android.sale_help.entity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUpdate {
	private static String TAG = "JonUpdate";

	public static NetVersionForUpadate stringToNetVersionForUpdate(String strInfo) {
		NetVersionForUpadate updateInfo = null;
		JSONObject jsonObject;
		try {

			jsonObject = new JSONObject(strInfo);
			updateInfo = new NetVersionForUpadate();

			if (strInfo.contains("download_token")) {
				updateInfo.setDownload_token(jsonObject.getString("download_token"));
			}

		} catch (JSONException e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
		}

		// Null if the JSONObject constructor throws; otherwise the new object, with its token
		// possibly unset.
		return updateInfo;
	}

}
