package com.valvanex.android.sale_help;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvanex.android.sale_help.constants.Configs;
import com.valvanex.android.sale_help.web.WebCall;

public class LocalScreensTest extends AppTestBase {

    private static void fill(Activity activity, String old, String password, String confirm) {
        ((TextView) activity.findViewById(R.id.oldPasswordText)).setText(old);
        ((TextView) activity.findViewById(R.id.newPasswordText)).setText(password);
        ((TextView) activity.findViewById(R.id.confirmPasswordText)).setText(confirm);
        activity.findViewById(R.id.confirmBtn).performClick();
    }

    @Test
    public void changePasswordChecksThenChangesItOnTheServer() throws Exception {
        signIn();
        ChangePwdActivity screen = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        // Checks run in this order: empty old password, new password too short (3 characters fail,
        // 6 pass), then confirmation mismatch.
        fill(screen, "", "abcdef", "abcdef");
        assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());
        fill(screen, "123456", "abc", "abc");
        assertEquals("密码长度太短", ShadowToast.getTextOfLatestToast());
        fill(screen, "123456", "abcdef", "abcdeg");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        // The server rejects a wrong old password, and the screen stays open.
        fill(screen, "654321", "abcdef", "abcdef");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        fill(screen, "123456", "abcdef", "abcdef");
        waitFor(screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The server keeps the change, so only the new password signs in afterwards.
        assertEquals("帐号或密码错误", signIn("123456").getMsg());
        assertEquals(0, signIn("abcdef").getCode());
    }

    @Test
    public void azwEntryOpensItsPageWithTheSimsImsi() {
        Context app = RuntimeEnvironment.getApplication();
        // The imsi in the page URL comes from the SIM's subscriber id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        // The person value has "&", "=" and a space, to check that it is encoded. The space
        // becomes %20, not +.
        Intent intent = new Intent(app, AzwActivity.class).putExtra("user_name", "u1").putExtra("person", "p1&x=2 3");
        Activity azw = Robolectric.buildActivity(AzwActivity.class, intent).setup().get();
        Intent page = shadowOf(azw).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("WEBVIEW_URL");
        assertTrue(url, url.startsWith(Configs.azwServerUrl() + "/guide/publicServer/num_validate?user_name=u1&"));
        assertTrue(url, url.endsWith("&person=p1%26x%3D2%203&imsi=460001234567890"));
        assertEquals("爱装维", page.getStringExtra("WEBVIEW_TITLE"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void olderModuleScreenTakesPhotosForThePageAndSendsTimeoutsToLogin() throws Exception {
        signIn();
        Intent intent = new Intent().putExtra("APP_ID", "ZQ001").putExtra("APP_NAME", "销售助手");
        ModuleIndexActivityBack screen = Robolectric.buildActivity(ModuleIndexActivityBack.class, intent).setup().get();
        // The screen shows two tabs.
        assertEquals(2, ((RadioGroup) screen.findViewById(R.id.radioGroup1)).getChildCount());
        WebView web = (WebView) screen.findViewById(R.id.webview);
        assertEquals(Configs.serverUrl() + "/pages/order.html", shadowOf(web).getLastLoadedUrl());

        // The js-call camera link starts an image capture.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js-call://camera/onPhoto");
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        String js = shadowOf(web).getLastLoadedUrl();
        // The photo is saved to a file, and the page receives a webview.base64File call on that
        // path.
        assertTrue(js, js.startsWith("javascript:onPhoto('webview.base64File(\"") && js.endsWith("\")','jpg','','Android')"));
        String path = js.substring(js.indexOf("(\"") + 2, js.indexOf("\")"));
        byte[] jpeg = Base64.decode(new WebCall(screen).base64File(path), Base64.DEFAULT);
        // The bytes start with FF D8, so the saved file is a JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        // a camera that hands back neither a photo nor its address leaves the page as it was
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js-call://camera/onPhoto");
        // A result with no photo and no address leaves the last loaded URL unchanged.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(js, shadowOf(web).getLastLoadedUrl());

        // the page's file input: a photo is handed to it; a cancelled camera hands it none
        List<Uri[]> chosen = new ArrayList<Uri[]>();
        // Returning true means the app handles the chooser and will call back with the outcome.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, null));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals("file", chosen.get(0)[0].getScheme());
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, null));
        // A cancelled camera hands the page's callback null.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(chosen.get(1));

        // links to other sites open in the browser, without the page's bridge; the server's stay
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/");
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/", browser.getDataString());
        assertEquals(js, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Configs.serverUrl() + "/pages/customer.html");
        assertEquals(Configs.serverUrl() + "/pages/customer.html", shadowOf(web).getLastLoadedUrl());

        // The session-timeout path broadcasts the timeout event, opens the login screen and
        // finishes this one.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Configs.serverUrl() + "/" + Configs.SESSION_TIME_OUT);
        assertEquals("com.valvanex.android.sale_help.EVENT_SESSION_TIMEOUT",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals(TestLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
