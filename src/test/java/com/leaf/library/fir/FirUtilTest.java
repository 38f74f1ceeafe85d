package com.leaf.library.fir;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class FirUtilTest {
    private HttpServer server;
    private volatile String latest;
    private volatile String query;
    private String result;

    @Before
    public void start() throws Exception {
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
        System.clearProperty("fir.url");
    }

    private String check(String json) throws Exception {
        latest = json;
        result = null;
        FirUtil.testUpdate(RuntimeEnvironment.getApplication(), new FirUtil.TestUpdateListener() {
            @Override
            public void showNeedUpdate(Context context, String url, String msg) {
                result = "need " + url + " " + msg;
            }

            @Override
            public void showNoNeedUpdate(Context context) {
                result = "none";
            }
        });
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void newerBuildNeedsUpdate() throws Exception {
        assertEquals("need http://dl/app.apk fixes", check("{\"build\":\"2\",\"installUrl\":\"http://dl/app.apk\",\"changelog\":\"fixes\"}"));
        assertEquals("/apps/latest/YOUR_FIR_APP_ID?api_token=YOUR_FIR_API_TOKEN", query);
        assertEquals("none", check("{\"build\":\"1\",\"installUrl\":\"http://dl/app.apk\"}"));
        assertNull(check("not json"));
    }
}
