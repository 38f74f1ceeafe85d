package com.leaf.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {
    /** A camelCase name as a column name: showType gives show_type. */
    public static String getSplitString(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            // Every capital is split: URLPath gives _u_r_l_path, and a leading capital gives a
            // leading underscore.
            if (Character.isUpperCase(c)) {
                sb.append('_').append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String formateDateToString(Date date, String format) {
        // A new SimpleDateFormat per call, since instances are not thread-safe; the default locale
        // and time zone apply.
        return new SimpleDateFormat(format).format(date);
    }

    /** The date text parsed by format, or null when it does not fit. */
    public static Date toDate(String text, String format) {
        try {
            // Text left over after a date that fits is ignored rather than rejected.
            return new SimpleDateFormat(format).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
