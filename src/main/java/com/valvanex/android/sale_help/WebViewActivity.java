package com.valvanex.android.sale_help;

import android.os.Bundle;
import android.webkit.WebView;

import com.valvanex.android.sale_help.common.ShActivity;
import com.valvanex.android.sale_help.fragment.WebViewFragment;

/**
 * A web page (extra WEBVIEW_URL) under the title WEBVIEW_TITLE, with the session's cookies.
 */
public class WebViewActivity extends ShActivity {
    private WebViewFragment webViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("WEBVIEW_TITLE"));
        setContentView(R.layout.activity_webview);
        setCommonCustomerActionBar();
        webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webView1);
        // The URL is read from the extra on every create, so a recreated screen loads it again.
        webViewFragment.loadUrl(getIntent().getStringExtra("WEBVIEW_URL"), true);
    }

    @Override
    public void onBackPressed() {
        WebView webView = webViewFragment.getWebView();
        // Back walks the page history first; only on the first page does it close the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
