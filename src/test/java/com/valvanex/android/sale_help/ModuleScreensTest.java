package com.valvanex.android.sale_help;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.leaf.library.http.HttpHelper;
import com.valvanex.android.base.BaseSupport;
import com.valvanex.android.sale_help.common.CommonCallback;
import com.valvanex.android.sale_help.constants.Configs;
import com.valvanex.android.sale_help.constants.RequestEnum;

public class ModuleScreensTest extends AppTestBase {
    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    @Test
    public void moduleScreenShowsChildModulesInTheWebView() throws Exception {
        // The session from signIn is required here. Its cookie has to be present for the server's
        // pages.
        assertEquals(0, signIn().getCode());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleIndexActivity.class)
                .putExtra("APP_ID", "ZQ001").putExtra("APP_NAME", "销售助手").putExtra("MODULE_ID", "ZQ001002");
        ModuleIndexActivity screen = Robolectric.buildActivity(ModuleIndexActivity.class, intent).setup().get();
        assertEquals("销售助手", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());
        RadioGroup tabs = (RadioGroup) screen.findViewById(R.id.radioGroup1);
        // The radio buttons list the child modules of ZQ001. MODULE_ID picks the first page
        // loaded, here the customer page, not child 0.
        assertEquals(2, tabs.getChildCount());
        assertEquals("订单查询", ((RadioButton) tabs.getChildAt(0)).getText().toString());
        assertEquals(Configs.serverUrl() + "/pages/customer.html", shadowOf(webView(screen)).getLastLoadedUrl());
        // The session id is copied into the WebView cookie store for the server URL, so loaded
        // pages share the session.
        assertTrue(CookieManager.getInstance().getCookie(Configs.serverUrl()).contains("JSESSIONID="));

        tabs.getChildAt(0).performClick();
        assertEquals(Configs.serverUrl() + "/pages/order.html", shadowOf(webView(screen)).getLastLoadedUrl());

        // Back steps back through the page history while it can, and finishes the screen only when
        // there is none.
        shadowOf(webView(screen)).setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, shadowOf(webView(screen)).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        shadowOf(webView(screen)).setCanGoBack(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void webPageScreenLoadsItsPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("WEBVIEW_URL", "http://127.0.0.1:1/help.html").putExtra("WEBVIEW_TITLE", "帮助");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("帮助", ((TextView) page.findViewById(R.id.titleText)).getText().toString());
        assertEquals("http://127.0.0.1:1/help.html", shadowOf(webView(page)).getLastLoadedUrl());
        page.findViewById(R.id.backBtn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void requestWithoutSessionTimesOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // No signIn in this test, so the request has no session. The server's answer is turned
        // into a session-timeout broadcast.
        new BaseSupport(app, new Handler(new CommonCallback<Object>(app)))
                .doAsyncPost(RequestEnum.WZ_QUERYORG, HttpHelper.createParams("type", "01"));
        // The request is asynchronous, so the broadcast is awaited.
        waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertEquals("com.valvanex.android.sale_help.EVENT_SESSION_TIMEOUT",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
