package com.valvanex.android.sale_help;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.constants.Configs;
import com.valvanex.android.sale_help.domain.LocalUserDomain;
import com.valvanex.android.sale_help.domain.ModuleDomain;
import com.valvanex.android.sale_help.entity.UserLoginEntity;
import com.valvanex.android.sale_help.support.ApplicationSupport;

/**
 * Sign-in screen tests. They use the test server and waitFor that come from AppTestBase.
 */
public class LoginActivityTest extends AppTestBase {

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null until an alert has been shown, so waitFor can poll for the first one. After
        // ShadowAlertDialog.reset() it is null again.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void fill(LoginActivity login, String account, String password, String code) {
        field(login, R.id.accountEditText).setText(account);
        field(login, R.id.passwordEditText).setText(password);
        field(login, R.id.checkCodeText).setText(code);
    }

    /**
     * Setting the text alone does not start the account lookup. Focus has to leave the account
     * field, so it is focused first and then moved to the password field.
     */
    private void leaveAccountField(LoginActivity login, String account) {
        field(login, R.id.accountEditText).setText(account);
        field(login, R.id.accountEditText).requestFocus();
        field(login, R.id.passwordEditText).requestFocus();
    }

    private void askCode(LoginActivity login, String account, String password) throws InterruptedException {
        fill(login, account, password, "");
        // Clears the previous alert so the wait below only sees the answer to this click, not an
        // older message.
        ShadowAlertDialog.reset();
        login.findViewById(R.id.getCheckCodeBtn).performClick();
        // The server answers asynchronously, so the alert is awaited rather than read right after
        // the click.
        waitFor(() -> alertText() != null);
    }

    @Test
    public void accountLookupFillsOneAliasOrOffersSeveral() throws Exception {
        LoginActivity login = open();
        leaveAccountField(login, "99999");
        waitFor(() -> alertText() != null);
        assertEquals("不存在此工号！", alertText());

        leaveAccountField(login, "10001");
        // An account with exactly one alias has its field replaced by that alias's display name.
        waitFor(() -> "张三".equals(field(login, R.id.accountEditText).getText().toString()));

        leaveAccountField(login, "10002");
        // An account with several aliases starts a chooser activity instead of filling the field.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(login).getNextStartedActivity();
        Activity dialog = Robolectric.buildActivity(UserDialogActivity.class, chooser).setup().get();
        android.widget.ListView list = (android.widget.ListView) dialog.findViewById(R.id.userList);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second alias. Its entity comes back as the "user" extra with
        // RESULT_OK.
        list.performItemClick(null, 1, 1);
        assertEquals("S2002", ((UserLoginEntity) shadowOf(dialog).getResultIntent().getSerializableExtra("user")).getStaffAliasId());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void checkCodeStartsTheCountdown() throws Exception {
        LoginActivity login = open();
        Button codeBtn = (Button) login.findViewById(R.id.getCheckCodeBtn);
        // Empty-field checks run before any request, so their alerts can be read without waiting.
        codeBtn.performClick();
        assertEquals("帐号为空", alertText());
        field(login, R.id.accountEditText).setText("10001");
        codeBtn.performClick();
        assertEquals("密码为空", alertText());

        askCode(login, "10001", "wrong");
        assertEquals("帐号或密码错误", alertText());
        // A wrong password must not cause a code to be issued.
        assertNull(server.issuedCode("10001"));

        askCode(login, "10001", "123456");
        assertEquals("验证码已发送", alertText());
        assertNotNull(server.issuedCode("10001"));
        // The countdown starts at 60s, and the button stays unclickable while it runs.
        waitFor(() -> "60s".equals(codeBtn.getText().toString()));
        assertFalse(codeBtn.isClickable());

        // 62 seconds passes the 60-second countdown with a margin, so the last tick and the button
        // reset both run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("获取验证码", codeBtn.getText().toString());
        assertTrue(codeBtn.isClickable());
        // A zero next-task time means nothing is left queued, so the countdown stops rescheduling
        // itself once it ends.
        assertEquals("the display stops with the countdown", Duration.ZERO,
                shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void signInStoresTheUserAndTheModules() throws Exception {
        LoginActivity login = open();
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("帐号为空", alertText());
        fill(login, "10001", "123456", "");
        login.findViewById(R.id.loginBtn).performClick();
        // Signing in before a code was requested is refused locally.
        assertEquals("请先获取验证码", alertText());

        leaveAccountField(login, "10001");
        waitFor(() -> "张三".equals(field(login, R.id.accountEditText).getText().toString()));
        askCode(login, "10001", "123456");
        // Picks a code that surely differs from the issued one: 000000, or 111111 if the issued
        // code happens to be 000000.
        fill(login, "10001", "123456", "000000".equals(server.issuedCode("10001")) ? "111111" : "000000");
        login.findViewById(R.id.loginBtn).performClick();
        // A wrong code shows a toast, not an alert, and the screen stays open.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        fill(login, "10001", "123456", server.issuedCode("10001"));
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        LocalUserDomain user = ShUtil.getNowUser();
        assertEquals("10001", user.getAccount());
        assertEquals("S1001", user.getStaffAliasId());
        assertEquals("张三", user.getShowName());
        assertEquals("10001", ShUtil.getLastUser().getAccount());
        List<ModuleDomain> index = ApplicationSupport.getIndexModules();
        // These counts and names come from the module data the test server returns for this user.
        assertEquals(6, index.size());
        assertEquals("修改密码", ApplicationSupport.getChangePassModule().getCname());
        assertEquals(2, ApplicationSupport.getPersonalModules().size());
        assertEquals(java.util.Arrays.asList("ZQ001", "ZQ001002"), ApplicationSupport.getFavModuleIds());
    }

    @Test
    public void oneAliasAccountSignsInAsTheLookupLeavesIt() throws Exception {
        LoginActivity login = open();
        leaveAccountField(login, "10001");
        waitFor(() -> "张三".equals(field(login, R.id.accountEditText).getText().toString()));
        // After the lookup the account field holds the display name, yet the code is issued for
        // account 10001.
        askCode(login, "张三", "123456");
        assertEquals("验证码已发送", alertText());
        field(login, R.id.checkCodeText).setText(server.issuedCode("10001"));
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(login::isFinishing);
        assertEquals("S1001", ShUtil.getNowUser().getStaffAliasId());
    }

    @Test
    public void signInWithoutAChosenAliasIsRefused() throws Exception {
        LoginActivity login = open();
        // Account 10002 has two aliases, and no chooser was used here, so no alias is chosen.
        askCode(login, "10002", "654321");
        fill(login, "10002", "654321", server.issuedCode("10002"));
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> "请选择工号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(ShUtil.getNowUser());
    }

    /** An SMS-DELIVER PDU with a UCS-2 text. */
    private static byte[] smsPdu(String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The header bytes are fixed. Only the length byte and the body after them depend on the
        // text.
        pdu.write(new byte[] { 0x00, 0x04, 0x0b, (byte) 0x81, 0x01, 0x60, (byte) 0x99, 0x00, 0x00, (byte) 0xf0,
                0x00, 0x08, 0x62, 0x21, 0x31, 0x21, 0x00, 0x00, 0x23 });
        // UTF-16BE writes no byte-order mark, so the body holds only the text's code units.
        byte[] body = text.getBytes("UTF-16BE");
        // write(int) keeps only the low 8 bits, so the text must stay within 127 UTF-16 units (254
        // bytes).
        pdu.write(body.length);
        pdu.write(body);
        return pdu.toByteArray();
    }

    @Test
    public void receivedSmsFillsTheCode() throws Exception {
        LoginActivity login = open();
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // "pdus" holds an Object[] of byte[], one per PDU. The code expected in the field is the
        // six-digit run in the text.
        sms.putExtra("pdus", new Object[] { smsPdu("【销售助手】您的验证码是482913，5分钟内有效。") });
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // The receiver runs on the main looper, so the looper is idled before the field is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("482913", field(login, R.id.checkCodeText).getText().toString());
    }

    @Test
    public void forgotPasswordNoticeAndRegisterPage() {
        LoginActivity login = open();
        login.findViewById(R.id.forgetBtn).performClick();
        android.app.Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.forget_pass_msg),
                ((TextView) notice.findViewById(R.id.dialog_content)).getText().toString());
        // The confirm button closes the notice.
        notice.findViewById(R.id.dialog_sure).performClick();
        assertFalse(notice.isShowing());

        login.findViewById(R.id.registerBtn).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Configs.serverUrl() + "/guide/register/index", page.getStringExtra("WEBVIEW_URL"));
        assertEquals("注册", page.getStringExtra("WEBVIEW_TITLE"));
    }
}
