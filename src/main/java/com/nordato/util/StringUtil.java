package com.nordato.util;

public class StringUtil {
	/**
	 * A string holding at least one character other than white space.
	 */
	public static boolean isNotEmpty(String str) {
		// trim removes only characters up to U+0020, so other Unicode spaces count as content.
		return str != null && str.trim().length() > 0;
	}
}
