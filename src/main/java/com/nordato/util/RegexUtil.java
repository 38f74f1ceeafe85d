package com.nordato.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {
	/**
	 * The first part of str that regex matches, or "" when none does.
	 */
	public static String getMatchedStr(String str, String regex) {
		// Compiled on every call; group() is the whole match, not a capture group.
		Matcher matcher = Pattern.compile(regex).matcher(str);
		return matcher.find() ? matcher.group() : "";
	}
}
