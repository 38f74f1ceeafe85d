package com.valvanex.android.sale_help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.leaf.library.util.CacheUtil;
import com.valvanex.android.base.BaseSupport;
import com.valvanex.android.base.Response;
import com.valvanex.android.sale_help.common.CommonCallback;
import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.constants.RequestEnum;
import com.valvanex.android.sale_help.support.PersonalSupport;

import host.Services;
import server.AppServer;

/** The app against the server stand-in on 127.0.0.1, each test with a new database and no session. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Bound to port 0, so every test gets a free port.
     */
    protected AppServer server;
    private Response loginAnswer;

    /** Signs 10001 in with its password alone, as the gesture login does. */
    protected Response signIn() throws InterruptedException {
        return signIn("123456");
    }

    protected Response signIn(String password) throws InterruptedException {
        // Cleared first, so the wait below ends on this login's answer and not on an earlier one.
        loginAnswer = null;
        Context app = RuntimeEnvironment.getApplication();
        // The Handler posts the answer to the main looper, which waitFor keeps idling.
        new PersonalSupport(app, new Handler(new CommonCallback<Object>(app) {
            @Override
            public void onCallback(RequestEnum request, Response response) {
                loginAnswer = response;
            }
        })).asyncDoLogin(RequestEnum.LOGIN, "10001", password, "USE_DEFAULT_CAPTCHA", "S1001", "APP_V2");
        waitFor(() -> loginAnswer != null);
        return loginAnswer;
    }


    @Before
    public void startServer() throws Exception {
        server = new AppServer(0).pointSettings();
        // ShUtil caches the database helper in a static field. Nulling it makes the next access
        // open this test's new database.
        Field dbHelper = ShUtil.class.getDeclaredField("dbHelper");
        dbHelper.setAccessible(true);
        dbHelper.set(null, null);
        // Dropping the cached user and the session cookie starts every test signed out.
        CacheUtil.clearCache("NOW_USER");
        BaseSupport.clearCookie();
        Services.bind();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The activity that from started last, of class cls, created from its intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so a second call yields the
        // activity started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent, so the extras reach the new activity.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the finished child's result to its parent. */
    protected static void returnTo(Activity parent, Activity child) {
        // A result is handed back only once the child has finished.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The URL of the last download the app enqueued and recorded for DownloadReceiver. */
    public static String lastDownloadUrl() {
        DownloadManager manager = (DownloadManager) ShUtil.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(shadowOf(manager).getRequest(lastDownloadId())).getUri().toString();
    }

    protected static long lastDownloadId() {
        // Download ids are kept as keys "ATTACHMENT_FILE<id>", and the highest is the latest. For
        // example, keys ending 7 and 12 give 12. With no such key, getAsLong throws.
        return ShUtil.getCommonSp().getAll().keySet().stream().filter(key -> key.startsWith("ATTACHMENT_FILE"))
                .mapToLong(key -> Long.parseLong(key.substring("ATTACHMENT_FILE".length()))).max().getAsLong();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 passes of 20 ms, which is 10 s.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // The sleep lets background requests progress, and idling then runs whatever they
            // posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
