package com.nordato.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ClientTest {
	private HttpServer server;
	private String base;

	/**
	 * Always answers 200 with the exact body length. A null type leaves Content-Type unset.
	 */
	private static void reply(HttpExchange ex, String type, byte[] body) throws java.io.IOException {
		if (type != null) {
			ex.getResponseHeaders().add("Content-Type", type);
		}
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	@Before
	public void start() throws Exception {
		// Port 0 lets the OS pick a free port. base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The body is GBK and only the header names that charset, so it must win over the "UTF-8"
		// that the caller passes to get.
		server.createContext("/gbk", ex -> reply(ex, "text/html; charset=GBK", "<p>你好</p>".getBytes("GBK")));
		// The body is gzip-compressed, and the client has to inflate it because of the
		// Content-Encoding header.
		server.createContext("/gzip", ex -> {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(buf);
			gz.write("压缩的".getBytes("UTF-8"));
			gz.close();
			ex.getResponseHeaders().add("Content-Encoding", "gzip");
			reply(ex, "text/plain", buf.toByteArray());
		});
		// The cookie value is the posted user name, so each login gets its own sid.
		server.createContext("/login", ex -> {
			String form = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			ex.getResponseHeaders().add("Set-Cookie", "sid=" + form.replace("user=", "") + "; Path=/");
			reply(ex, "text/plain; charset=UTF-8", "ok".getBytes());
		});
		server.createContext("/whoami", ex -> {
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			// String.valueOf turns a missing Cookie header into the text "null", which the tests
			// compare against.
			reply(ex, "text/plain; charset=UTF-8", String.valueOf(cookie).getBytes());
		});
		server.createContext("/missing", ex -> {
			// -1 sends no body, so only the 404 status reaches the client.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.createContext("/news/pic/a.png", ex -> reply(ex, "image/png", new byte[] { 1, 2, 3 }));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// USER_COOKIES_MAP is static and outlives Client instances. Clearing it stops one test's
		// session from reaching the next.
		Client.USER_COOKIES_MAP.clear();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getDecodesByHeaderCharsetAndGzip() throws Exception {
		Client client = new Client(new DefaultHttpClient());
		assertEquals("<p>你好</p>", client.get(base + "/gbk", "UTF-8"));
		assertEquals("压缩的", client.get(base + "/gzip", "UTF-8"));
	}

	@Test(expected = Exception.class)
	public void getThrowsOnErrorStatus() throws Exception {
		new Client(new DefaultHttpClient()).get(base + "/missing", "UTF-8");
	}

	@Test
	public void cookiesAreKeptPerLoginAndSite() throws Exception {
		// Cookies are stored under this login and site pair, so a later Client built with the same
		// pair sees them.
		Client first = new Client(new DefaultHttpClient(), "u1", "s1");
		first.post(base + "/login", Arrays.<NameValuePair>asList(new BasicNameValuePair("user", "u1")), "UTF-8");

		// A new Client for the same login carries on the session; another login has none.
		assertEquals("sid=u1", new Client(new DefaultHttpClient(), "u1", "s1").get(base + "/whoami", "UTF-8"));
		assertEquals("u1", new Client(new DefaultHttpClient(), "u1", "s1").getCookieMap().get("sid"));
		assertEquals("null", new Client(new DefaultHttpClient(), "u2", "s1").get(base + "/whoami", "UTF-8"));
		// A Client built with false gets no stored cookies.
		assertEquals("null", new Client(new DefaultHttpClient(), false).get(base + "/whoami", "UTF-8"));
	}

	@Test
	public void downloadImgFetchesRelativeImagesFromThePageHost() throws Exception {
		// a '$' in the folder's name is kept as it is; a missing image doesn't hold the link up
		File dir = Files.createTempDirectory("img$1").toFile();
		String html = "<p>x</p><img src=\"pic/gone.png\"><img src=\"pic/a.png\">";

		String ret = new Client(new DefaultHttpClient()).downloadImg(html, dir.getPath(), base + "/news/index.html");

		File[] saved = dir.listFiles();
		// Only a.png is saved. The 404 for gone.png leaves that src pointing at the absolute URL
		// resolved against the page.
		assertEquals(1, saved.length);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(saved[0].toPath()));
		assertEquals("<p>x</p><img src=\"" + base + "/news/pic/gone.png\"><img src=\"" + dir.getPath() + "/" + saved[0].getName() + "\">", ret);
		// With an empty folder the HTML is returned unchanged.
		assertEquals(html, new Client(new DefaultHttpClient()).downloadImg(html, "", base));
	}
}
