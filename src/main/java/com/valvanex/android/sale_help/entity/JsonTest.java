package com.valvanex.android.sale_help.entity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTest {
	private static String TAG = "JonTest";

	/**
	 * Parses a version-info JSON string. Returns null when the text is not a JSON object; on a
	 * later JSONException the partly filled entity is returned instead.
	 */
	public static NetVersionInfoEntity stringToNetVersionInfo(String strInfo) {
		NetVersionInfoEntity versionInfo = null;
		JSONObject jsonObject;
		try {

			jsonObject = new JSONObject(strInfo);
			versionInfo = new NetVersionInfoEntity();

			// Most checks are a plain substring test on the whole text, so a key name appearing
			// anywhere (for example inside another value) still triggers getString, which throws
			// if the key is absent and leaves the remaining fields unset. "version" and
			// "install_url", which other keys contain, are looked up as keys.
			if (strInfo.contains("name")) {
				versionInfo.setName(jsonObject.getString("name"));
			}

			if (jsonObject.has("version")) {
				versionInfo.setVersion(jsonObject.getString("version"));
			}

			if (strInfo.contains("changelog")) {
				versionInfo.setChangelog(jsonObject.getString("changelog"));
			}

			if (strInfo.contains("updated_at")) {
				versionInfo.setUpdated_at(jsonObject.getString("updated_at"));
			}

			if (strInfo.contains("versionShort")) {
				versionInfo.setVersionShort(jsonObject
						.getString("versionShort"));
			}

			// build is read with getInt, so a non-numeric value throws and stops parsing of the
			// fields after it.
			if (strInfo.contains("build")) {
				versionInfo.setBuild(jsonObject.getInt("build"));
			}

			if (strInfo.contains("installUrl")) {
				versionInfo.setInstallUrl(jsonObject.getString("installUrl"));
			}

			// "install_url" contains "url" but not "installUrl", so both spellings are checked
			// separately and either may be set.
			if (jsonObject.has("install_url")) {
				versionInfo.setInstall_url(jsonObject.getString("install_url"));
			}

			if (strInfo.contains("direct_install_url")) {
				versionInfo.setDirect_install_url(jsonObject
						.getString("direct_install_url"));
			}

			if (strInfo.contains("update_url")) {
				versionInfo.setUpdate_url(jsonObject.getString("update_url"));
			}

			// The binary value is read as a string and parsed again as its own JSON object; binary
			// stays unset when that object has no "fsize".
			if (strInfo.contains("binary")) {
				String binaryStr = jsonObject.getString("binary");

				
				JSONObject binaryJsonObject = new JSONObject(binaryStr);
				BinaryEntity binaryInfo = new BinaryEntity();
				if (binaryStr.contains("fsize")) {
					
					binaryInfo.setFsize(binaryJsonObject.getString("fsize"));
					versionInfo.setBinary(binaryInfo);
				}
			}

		} catch (JSONException e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
		}

		return versionInfo;
	}

}
