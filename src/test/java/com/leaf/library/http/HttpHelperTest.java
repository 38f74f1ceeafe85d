package com.leaf.library.http;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpHelperTest {
    private HttpServer server;
    private String base;

    private static void reply(HttpExchange ex, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", ex -> {
            String form = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            // The session cookie set here lets the second request prove the shared client sends it
            // back.
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/");
            reply(ex, 200, form);
        });
        server.createContext("/echo", ex -> reply(ex, 200, ex.getRequestHeaders().getFirst("Cookie") + "|"
                + new String(ex.getRequestBody().readAllBytes(), "UTF-8")));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The client and its cookie store are shared across helpers, so the store is cleared to
        // keep tests apart.
        new HttpHelper().getHttpClient().getCookieStore().clear();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void postsFormAndKeepsTheSessionCookie() throws Exception {
        HttpHelper helper = new HttpHelper();
        String body = helper.executeRequest(HttpHelper.createPostRequest(base + "/login",
                HttpHelper.createParams("j_username", "张三", "j_password", "p w"), new TRequestConfig()));
        // Form fields are URL-encoded as UTF-8, with spaces as +.
        assertEquals("j_username=%E5%BC%A0%E4%B8%89&j_password=p+w", body);
        assertEquals("s1", HttpHelper.findCookieByName("JSESSIONID").getValue());
        assertNull(HttpHelper.findCookieByName("other"));

        // Another helper shares the client, so the session goes along.
        String echo = new HttpHelper().executeRequest(HttpHelper.createPostRequest(base + "/echo", null, new TRequestConfig()));
        // Nothing after the bar shows that a null param list posts an empty body.
        assertEquals("JSESSIONID=s1|", echo);
    }

    @Test
    public void postsFilesAsMultipart() throws Exception {
        File file = Files.createTempFile("photo", ".jpg").toFile();
        Files.write(file.toPath(), "JPEGDATA".getBytes());
        String echo = new HttpHelper().executeRequest(HttpHelper.createPostFileRequest(base + "/echo",
                HttpHelper.createParams("room", "101"), Collections.singletonMap("photo", file), new TRequestConfig()));
        // Text params and files become named multipart parts, and the file part keeps its file
        // name.
        assertTrue(echo, echo.contains("name=\"room\"") && echo.contains("101"));
        assertTrue(echo, echo.contains("name=\"photo\"; filename=\"" + file.getName() + "\"") && echo.contains("JPEGDATA"));
    }

    public static class Search {
        /**
         * Static, so it is never sent as a parameter.
         */
        static final long serialVersionUID = 1L;
        String type = "02";
        String city = "0571";
        String grid;
    }

    @Test
    public void paramsFromTheSetFieldsOfABean() {
        List<NameValuePair> params = HttpHelper.getParamFromBean(new Search(), null);
        // Only the two set fields count, in declaration order; the static field and the null grid
        // are skipped.
        assertEquals(2, params.size());
        assertEquals("type", params.get(0).getName());
        assertEquals("0571", params.get(1).getValue());
        assertEquals(1, HttpHelper.getParamFromBean(new Search(), new String[] { "type" }).size());
        // A trailing key with no value is dropped.
        assertEquals(1, HttpHelper.createParams("a", "1", "dangling").size());
    }
}
