package com.valvanex.android.sale_help.common;

import android.app.Application;

import com.leaf.library.http.HttpHelper;
import com.leaf.library.http.TRequestConfig;
import com.valvanex.android.base.BaseSupport;

/**
 * The app: wires BaseSupport's HTTP client, request listener and default request settings at start.
 */
public class ShApplication extends Application {
    private static ShApplication instance;

    public static ShApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance is non-null for every component once the app has started.
        instance = this;
        // BaseSupport is wired here so it is ready before any screen sends a request.
        BaseSupport.setHttpInstance(new HttpHelper());
        BaseSupport.setRequestListener(new ShReuqestListener());
        BaseSupport.setDefaultRequestConfig(new TRequestConfig());
    }
}
