package com.valvanex.android.sale_help.web;

import android.content.Context;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.nio.file.Files;

/**
 * What a module's page may call as "webview": a photo the app took, as base64 for the page to send.
 */
public class WebCall {
    private final Context context;

    public WebCall(Context context) {
        this.context = context;
    }

    /** The file at path as base64, or an empty string when it can't be read. */
    @JavascriptInterface
    public String base64File(String path) {
        try {
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
