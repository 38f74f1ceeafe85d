package com.leaf.library.http;

/** Settings of one request: timeouts in milliseconds and the charset of its form. */
public class TRequestConfig {
    /**
     * Defaults: 15 s to connect, 30 s of read silence before a request fails.
     */
    private int connectTimeout = 15 * 1000;
    private int soTimeout = 30 * 1000;
    private String charset = "UTF-8";

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public String getCharset() {
        return charset;
    }
}
