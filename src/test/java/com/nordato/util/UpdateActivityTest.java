package com.nordato.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	private HttpServer server;
	private String base;
	/**
	 * volatile because the server's handler thread reads what the test thread writes.
	 */
	private volatile String versionJson;
	private Activity activity;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/version.json", ex -> {
			byte[] body = versionJson.getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.createContext("/app.apk", ex -> {
			// A length of 4 matches the 4 bytes of "fake".
			ex.sendResponseHeaders(200, 4);
			ex.getResponseBody().write("fake".getBytes());
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Serves a version file for the package with the given versionCode and apkUrl. The asserts
	 * show the running app reports version 1.0, code 1.
	 */
	private UpdateActivity checker(String code, String apkUrl) {
		versionJson = "{\"com.valvanex.android.sale_help\":{\"versionCode\":\"" + code
				+ "\",\"versionName\":\"9.9\",\"apkName\":\"sale.apk\",\"apkUrl\":\"" + apkUrl + "\"}}";
		return new UpdateActivity(activity, new Handler(Looper.getMainLooper()), base + "/version.json", "", false);
	}

	/**
	 * Reads the text of the dialog's standard message view.
	 */
	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void newerVersionOffersUpdateAndRejectsAForeignPackage() throws Exception {
		UpdateActivity update = checker("5", base + "/app.apk");
		// true asks for a dialog to be shown for the result.
		update.checkVersionAndUpdate(true);

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("当前版本:1.0, 发现新版本:9.9 Code:5, 是否更新?", message(dialog));

		// The download is not a package signed like this app, so it is deleted and not installed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs off the main thread and posts back to the main looper. idle() runs
		// those posted tasks.
		shadowOf(Looper.getMainLooper()).idle();
		File apk = new File(Environment.getExternalStorageDirectory(), "sale.apk");
		// Polls for at most 100 × 50 ms = 5 s, draining the looper each time, until the progress
		// bar closes.
		for (int i = 0; i < 100 && update.pBar.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(update.pBar.isShowing());
		assertFalse(apk.exists());
		// No install activity was started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void sameVersionSaysUpToDateOnlyWhenAsked() {
		// With false, an up-to-date version shows no dialog.
		checker("1", base + "/app.apk").checkVersionAndUpdate(false);
		assertNull(ShadowAlertDialog.getLatestDialog());

		checker("1", base + "/app.apk").checkVersionAndUpdate(true);
		assertEquals("当前版本:1.0,\n已是最新版,无需更新!", message((AlertDialog) ShadowAlertDialog.getLatestDialog()));
	}

	@Test
	public void checkVersionResults() {
		// 1 means newer and 0 means the same. -1 is returned for an empty apkUrl, a code that is
		// not a number, or a server that can't be reached.
		assertEquals(1, checker("2", base + "/app.apk").checkVersion());
		assertEquals(0, checker("1", base + "/app.apk").checkVersion());
		assertEquals(-1, checker("2", "").checkVersion());
		assertEquals(-1, checker("x", base + "/app.apk").checkVersion());
		// With the server stopped, the request fails.
		server.stop(0);
		assertEquals(-1, checker("2", base + "/app.apk").checkVersion());
	}
}
