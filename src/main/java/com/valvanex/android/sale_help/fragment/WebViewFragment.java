package com.valvanex.android.sale_help.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvanex.android.base.BaseSupport;
import com.valvanex.android.sale_help.R;

import org.apache.http.cookie.Cookie;

/**
 * A web view that keeps its links inside and carries the app's session cookies.
 */
public class WebViewFragment extends Fragment {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        return view;
    }

    /** Hands the cookies of the app's HTTP client to the web view for url. */
    public void syncCookies(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Cookie cookie : BaseSupport.getCookieStore().getCookies()) {
            // Every cookie gets path=/ whatever its own path was, and no expiry, so the web view
            // holds it as a session cookie for url's host.
            cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getValue() + "; path=/");
        }
    }

    /** Loads url, with the session's cookies handed over first when syncCookies is set. */
    public void loadUrl(String url, boolean syncCookies) {
        // Cookies are set before loading, so the first request already carries them.
        if (syncCookies) {
            syncCookies(url);
        }
        // This needs onCreateView to have run first, because webView is null until then.
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        return webView;
    }
}
