package com.valvanex.android.sale_help.web;

import android.content.Context;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * What a module's page may call as "webview": a photo the app took, as base64 for the page to send.
 */
public class WebCall {

    public WebCall(Context context) {
    }

    /** The file at path as base64, or an empty string when it can't be read. */
    @JavascriptInterface
    public String base64File(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // NO_WRAP keeps the result on one line, so the page gets no line breaks inside it.
                return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            } finally {
                // The file is closed on every path, including a failed read.
                in.close();
            }
        } catch (Exception e) {
            // Any failure, including a missing file, hands the page "" and never null.
            return "";
        }
    }
}
