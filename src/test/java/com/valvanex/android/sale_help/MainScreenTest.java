package com.valvanex.android.sale_help;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.domain.ModuleDomain;
import com.valvanex.android.sale_help.support.ApplicationSupport;

public class MainScreenTest extends AppTestBase {

    /**
     * Signs in first, because the tabs read the stored user and modules. The idle lets the work
     * the screen posts at start run.
     */
    private IndexTabActivity openTabs() throws Exception {
        signIn();
        IndexTabActivity tabs = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
        idle();
        return tabs;
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void showTab(IndexTabActivity tabs, int index) {
        ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        idle();
    }

    private static GridView grid(Activity tabs) {
        return (GridView) tabs.findViewById(R.id.gridView1);
    }

    /** The module names of the shown grid, "添加" for the add cell. */
    private static List<String> cells(Activity tabs) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid(tabs).getCount(); i++) {
            ModuleDomain module = (ModuleDomain) grid(tabs).getItemAtPosition(i);
            // The add cell has no module behind it.
            names.add(module == null ? "添加" : module.getCname());
        }
        return names;
    }

    private static void clickCell(Activity tabs, int position) {
        // The position doubles as the item id.
        grid(tabs).performItemClick(null, position, position);
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeTabLaunchesEachModuleType() throws Exception {
        IndexTabActivity tabs = openTabs();
        // The order follows the index modules stored at sign-in.
        assertEquals(Arrays.asList("销售助手", "公告", "装维预约", "工具箱", "楼宇摸排", "密码修改"), cells(tabs));

        // Each cell kind opens differently: a native module gets ModuleIndexActivity with its
        // APP_ID, and a web module gets WebViewActivity with its page URL.
        clickCell(tabs, 0);
        Intent native0 = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ModuleIndexActivity.class.getName(), native0.getComponent().getClassName());
        assertEquals("ZQ001", native0.getStringExtra("APP_ID"));

        clickCell(tabs, 1);
        Intent web = shadowOf(tabs).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "/pages/notice.html", web.getStringExtra("WEBVIEW_URL"));

        clickCell(tabs, 2);
        assertEquals(AzwActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        // A downloadable module asks for confirmation first. Confirming queues the download and
        // shows a toast.
        clickCell(tabs, 3);
        assertEquals("确认下载 工具箱？", text(latestDialog().findViewById(R.id.dialog_content)));
        latestDialog().findViewById(R.id.dialog_sure).performClick();
        assertEquals(server.url() + "/download/tools.apk", lastDownloadUrl());
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void favouritesAreAddedRemovedAndKept() throws Exception {
        IndexTabActivity tabs = openTabs();
        showTab(tabs, 1);
        assertEquals("常用功能", text(tabs, R.id.titleText));
        assertEquals(Arrays.asList("销售助手", "客户资料", "添加"), cells(tabs));

        clickCell(tabs, 2);
        Intent addIntent = shadowOf(tabs).getNextStartedActivity();
        AddFavorModelActivity add = Robolectric.buildActivity(AddFavorModelActivity.class, addIntent).setup().get();
        android.widget.ListView list = (android.widget.ListView) add.findViewById(R.id.listView1);
        // Only modules not yet among the favourites are offered, here just one.
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("订单查询", ((ModuleDomain) list.getItemAtPosition(0)).getCname());
        // a row scrolled out and back in is drawn anew for the module it now shows
        View row = list.getAdapter().getView(0, null, list);
        // Passes the row from position 0 back as the convertView, with a different parent, to
        // check it is refilled for the new position.
        row = list.getAdapter().getView(1, row, new android.widget.FrameLayout(add));
        assertEquals("客户资料", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        assertTrue(((android.widget.CheckBox) row.findViewById(R.id.checkBox1)).isChecked());
        list.performItemClick(null, 0, 0);
        add.findViewById(R.id.finishBtn).performClick();
        assertTrue(add.isFinishing());
        // The screen does not feed the result back to the tabs by itself, so it is handed over
        // here.
        shadowOf(tabs).receiveResult(addIntent, Activity.RESULT_OK, null);
        idle();
        assertEquals(Arrays.asList("销售助手", "客户资料", "订单查询", "添加"), cells(tabs));

        // In edit mode a cell click removes the module instead of opening it.
        tabs.findViewById(R.id.editBtn).performClick();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.finishBtn).getVisibility());
        clickCell(tabs, 0);
        assertEquals(Arrays.asList("客户资料", "订单查询", "添加"), cells(tabs));
        showTab(tabs, 0);
        showTab(tabs, 1);
        // Four cells means the removal was discarded: the original three favourites plus the add
        // cell.
        assertEquals("a tab change cancels the edit", 4, cells(tabs).size());

        // A long press also enters edit mode.
        grid(tabs).getOnItemLongClickListener().onItemLongClick(grid(tabs), null, 0, 0);
        assertTrue(tabs.isInEdit());
        clickCell(tabs, 0);
        tabs.findViewById(R.id.finishBtn).performClick();
        // Finish saves the remaining ids in grid order. Removing 销售助手 leaves 客户资料 (ZQ001002)
        // before 订单查询 (ZQ001001).
        assertEquals(Arrays.asList("ZQ001002", "ZQ001001"), ApplicationSupport.getFavModuleIds());

        // A new instance shows the favourites as saved, not a copy held by the old one.
        IndexTabActivity restarted = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
        showTab(restarted, 1);
        assertEquals(Arrays.asList("客户资料", "订单查询", "添加"), cells(restarted));
    }

    @Test
    public void newestTabListsNewModules() throws Exception {
        IndexTabActivity tabs = openTabs();
        showTab(tabs, 2);
        assertEquals(Arrays.asList("订单查询", "公告", "楼宇摸排"), cells(tabs));
        clickCell(tabs, 0);
        assertEquals(server.url() + "/pages/order.html", shadowOf(tabs).getNextStartedActivity().getStringExtra("WEBVIEW_URL"));
    }

    private static Intent clickRow(Activity tabs, int id) {
        tabs.findViewById(id).performClick();
        return shadowOf(tabs).getNextStartedActivity();
    }

    @Test
    public void settingsTabShowsTheUserAndItsRows() throws Exception {
        IndexTabActivity tabs = openTabs();
        showTab(tabs, 3);
        assertEquals("张三", text(tabs, R.id.userName));
        assertEquals("10001", text(tabs, R.id.accountText));
        // A user without a head image shows the empty_user placeholder.
        assertEquals(R.drawable.empty_user, shadowOf(((android.widget.ImageView) tabs.findViewById(R.id.headImage)).getDrawable()).getCreatedFromResId());

        assertEquals(server.url() + "/pages/changePwd.html", clickRow(tabs, R.id.changePassBtn).getStringExtra("WEBVIEW_URL"));
        assertEquals("帐号切换", clickRow(tabs, R.id.jsqhRowBtn).getStringExtra("WEBVIEW_TITLE"));
        assertEquals(server.url() + "/guide/faq/index", clickRow(tabs, R.id.helpRowBtn).getStringExtra("WEBVIEW_URL"));
        assertEquals(server.url() + "/resources/update/share.html", clickRow(tabs, R.id.shareInstallRowBtn).getStringExtra("WEBVIEW_URL"));
        Intent sms = clickRow(tabs, R.id.msgShareInstallRowBtn);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(tabs.getString(R.string.msg_share), sms.getStringExtra("sms_body"));
        assertEquals(SettingLockActivity.class.getName(), clickRow(tabs, R.id.handPassSetBtn).getComponent().getClassName());

        Intent about = clickRow(tabs, R.id.aboutRowBtn);
        assertEquals("1.0", text(Robolectric.buildActivity(AboutActivity.class, about).setup().get(), R.id.versionText));

        // Publishing build 2 makes the server offer a newer build than the one installed, so the
        // manual check shows the update prompt.
        server.publish(2, "修复问题");
        tabs.findViewById(R.id.chekUpdateRowBtn).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("更新提示", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void startCheckFindsANewerBuildAndInstallsItsDownload() throws Exception {
        server.publish(2, "修复问题");
        IndexTabActivity tabs = openTabs();
        // The update check runs when the tabs open. The wait holds until the dialog's content view
        // exists, not just the dialog.
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.dialog_content) != null);
        assertEquals("修复问题", text(latestDialog().findViewById(R.id.dialog_content)));
        latestDialog().findViewById(R.id.dialog_sure).performClick();
        assertEquals(server.url() + "/download/sale_help.apk", lastDownloadUrl());

        // The completion broadcast must carry the id of the queued download and target this
        // package. Only then is the install screen started from the application context.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(tabs.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, lastDownloadId()));
        idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void logoutAndSessionTimeoutCloseTheTabs() throws Exception {
        IndexTabActivity tabs = openTabs();
        // Back asks for confirmation instead of finishing. Dismissing the prompt keeps the tabs
        // open.
        tabs.onBackPressed();
        assertEquals(tabs.getString(R.string.confirm_finish_msg), text(latestDialog().findViewById(R.id.dialog_content)));
        latestDialog().dismiss();

        // A session-timeout broadcast alone closes the tabs.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.valvanex.android.sale_help.EVENT_SESSION_TIMEOUT"));
        idle();
        assertTrue(tabs.isFinishing());

        tabs = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
        showTab(tabs, 3);
        tabs.findViewById(R.id.logoutBtn).performClick();
        assertEquals(tabs.getString(R.string.confirm_logout_msg), text(latestDialog().findViewById(R.id.dialog_content)));
        latestDialog().findViewById(R.id.dialog_sure).performClick();
        // A copy that is never reassigned is needed for the method reference, because tabs is
        // reassigned above.
        IndexTabActivity closing = tabs;
        waitFor(closing::isFinishing);
        assertNull(ShUtil.getNowUser());
        assertEquals(TestLoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }
}
