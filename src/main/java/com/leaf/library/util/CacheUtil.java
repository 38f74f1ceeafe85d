package com.leaf.library.util;

import java.util.HashMap;
import java.util.Map;

/** Objects kept in memory for the life of the process, by key. */
public class CacheUtil {
    /**
     * Entries stay until clearCache removes them; every method locks the class, so threads may
     * share it.
     */
    private static final Map<String, Object> CACHE = new HashMap<String, Object>();

    public static synchronized Object getCache(String key) {
        return CACHE.get(key);
    }

    public static synchronized void putCache(String key, Object value) {
        CACHE.put(key, value);
    }

    public static synchronized void clearCache(String key) {
        CACHE.remove(key);
    }
}
