package com.leaf.library.fir;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valvanex.android.sale_help.AppTestBase;
import com.valvanex.android.sale_help.common.CommonTestUpdateListener;

@RunWith(RobolectricTestRunner.class)
public class FirUtilTest {
    private HttpServer server;
    /**
     * volatile, because the server thread writes these fields and the test thread reads them.
     */
    private volatile String latest;
    private volatile String query;

    @Before
    public void start() throws Exception {
        // Port 0 picks a free port, and the update check is pointed at it through the fir.url
        // system property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apps/latest/", ex -> {
            query = ex.getRequestURI().toString();
            byte[] body = latest.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        System.setProperty("fir.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/apps/latest/");
    }

    @After
    public void stop() {
        server.stop(0);
        // Cleared so the property does not reach other tests.
        System.clearProperty("fir.url");
    }

    /** Checks with the app's listener (cancelable, telling when there is no update) as the settings tab does. */
    private void check(Context context, String json) throws Exception {
        latest = json;
        query = null;
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        FirUtil.testUpdate(context, new CommonTestUpdateListener(true, true));
        // The answer arrives asynchronously, so the loop polls up to 100 × 20 ms = 2 s, idling the
        // main looper so a dialog or toast can appear. In the not-json case it runs the full 2 s.
        for (int i = 0; i < 100 && (query == null || (ShadowAlertDialog.getLatestAlertDialog() == null
                && ShadowToast.getLatestToast() == null)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newerBuildAsksToUpdateAndDownloads() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // build arrives as a string: "2" counts as newer and "1" does not.
        check(activity, "{\"build\":\"2\",\"installUrl\":\"http://dl/app.apk\",\"changelog\":\"fixes\"}");
        // The request carries the app id in the path and the token as a query parameter.
        assertEquals("/apps/latest/YOUR_FIR_APP_ID?api_token=YOUR_FIR_API_TOKEN", query);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
        assertEquals("fixes", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://dl/app.apk", AppTestBase.lastDownloadUrl());
        assertEquals("开始更新", ShadowToast.getTextOfLatestToast());

        check(activity, "{\"build\":\"1\",\"installUrl\":\"http://dl/app.apk\"}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("没有更新", ShadowToast.getTextOfLatestToast());

        // An unparseable answer shows neither a dialog nor a toast, even though the listener
        // reports when there is no update.
        check(activity, "not json");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getLatestToast());
    }
}
