package com.leaf.library.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class JSONUtil {
    private static final Gson GSON = new Gson();

    public static int getInt(JSONObject json, String key, int defaultValue) {
        // A numeric string is converted; any other value, or none, gives defaultValue.
        return json.optInt(key, defaultValue);
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, key, "");
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        // JSON null gives defaultValue instead of the text "null" that optString would return.
        return json.has(key) && !json.isNull(key) ? json.optString(key) : defaultValue;
    }

    /** The value under key, or null when it is missing or JSON null. */
    public static Object get(JSONObject json, String key) {
        // isNull is also true for a missing key.
        return json.isNull(key) ? null : json.opt(key);
    }

    /**
     * A JSON object as a cls bean, a JSON array as a List of cls beans (fields named as the keys,
     * list fields of beans included); anything else is returned as it is.
     */
    public static Object doCovert(Object data, Class<?> cls) {
        if (data instanceof JSONArray) {
            // The parameterized type makes Gson build cls beans; with a raw List the elements
            // would be maps.
            return GSON.fromJson(data.toString(), TypeToken.getParameterized(List.class, cls).getType());
        }
        if (data instanceof JSONObject) {
            return GSON.fromJson(data.toString(), cls);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(JSONObject json, String key, Class<T> cls) {
        // A missing or non-array value gives null, since doCovert returns null unchanged.
        return (List<T>) doCovert(json.optJSONArray(key), cls);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBean(JSONObject json, String key, Class<T> cls) {
        // A missing or non-object value gives null, since doCovert returns null unchanged.
        return (T) doCovert(json.optJSONObject(key), cls);
    }
}
