/*
 * Builds the personal menu. It shows the current user's account, display name and head image, and
 * it shows the change-password and jsqh rows only when ApplicationSupport returns their modules.
 * Each row click is routed to a web page, an activity, the SMS composer, an update check or
 * logout. A receiver registered in onInitView and unregistered in onDestroy calls refreshImage
 * when the header-setting event is broadcast. Logout first asks for confirmation and then posts
 * LOGOUT; whatever the response, it clears the user, broadcasts EVENT_LOGOUT and opens
 * TestLoginActivity.
 */
package com.valvanex.android.sale_help.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leaf.library.fir.FirUtil;
import com.leaf.library.http.HttpHelper;
import com.leaf.library.util.AndroidUtil;
import com.leaf.library.util.JSONUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.valvanex.android.base.BaseFragment;
import com.valvanex.android.base.BaseSupport;
import com.valvanex.android.base.Response;
import com.valvanex.android.sale_help.AboutActivity;
import com.valvanex.android.sale_help.IndexTabActivity;
import com.valvanex.android.sale_help.R;
import com.valvanex.android.sale_help.SettingLockActivity;
import com.valvanex.android.sale_help.TestLoginActivity;
import com.valvanex.android.sale_help.WebViewActivity;
import com.valvanex.android.sale_help.common.CommonCallback;
import com.valvanex.android.sale_help.common.CommonTestUpdateListener;
import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.constants.Configs;
import com.valvanex.android.sale_help.constants.RequestEnum;
import com.valvanex.android.sale_help.domain.LocalUserDomain;
import com.valvanex.android.sale_help.domain.ModuleDomain;
import com.valvanex.android.sale_help.support.ApplicationSupport;
import com.valvanex.android.sale_help.support.PersonalSupport;
import com.valvanex.android.sale_help.widget.AlertDialogImpl;

import org.json.JSONObject;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {


    private TextView showNameText;
    private TextView accountText;
    private ImageView headImage;
    /**
     * Request whose tasks onDismiss cancels when this is non-null.
     */
    private BaseSupport lastRequest;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fills the text views and head image from ShUtil.getNowUser and does nothing when there is no
     * user; it needs the views found in onInitView, so it cannot run before them.
     */
    public void refreshImage() {

        LocalUserDomain user = ShUtil.getNowUser();

        if (user != null) {
            String userPhoto = user.getUserHead();

            String showName = user.getShowName();
            if (showName != null) {
                if ("null".equals(showName)) {
                }
            }
            accountText.setText(user.getAccount());
            showNameText.setText(user.getShowName());
            // The same empty_user drawable is the placeholder both while the photo loads and when
            // loading fails.
            BitmapDisplayConfig config = new BitmapDisplayConfig();
            Drawable emptyIcon = getResources().getDrawable(R.drawable.empty_user);
            config.setLoadingDrawable(emptyIcon);
            config.setLoadFailedDrawable(emptyIcon);
            // A new BitmapUtils is made on every call and loads userPhoto into headImage.
            BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
            bitmapUtils.display(headImage, userPhoto, config);
        }
    }


    public BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // The filter registered in onInitView lists only this action, so the check matches
            // every intent the filter lets through.
            if ("com.valvanex.android.sale_help.EVENT_USER_HEADER_SETTING".equals(intent.getAction())) {
                refreshImage();
            }
        }

    };

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onInitView; if that never ran, unregisterReceiver throws
        // IllegalArgumentException.
        getActivity().unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index_personal_menu, null);
        headImage = (ImageView) view.findViewById(R.id.headImage);
        showNameText = (TextView) view.findViewById(R.id.userName);
        accountText = (TextView) view.findViewById(R.id.accountText);

        view.findViewById(R.id.logoutBtn).setOnClickListener(this);
        // Called only after the three views above are found, since refreshImage writes into them.
        refreshImage();
        view.findViewById(R.id.personalRowBtn).setOnClickListener(this);

        //修改密码
        ModuleDomain changePass = ApplicationSupport.getChangePassModule();
        // The row and its divider are made visible only when the module exists; the module is kept
        // as the tag so onClick can build its URL.
        if (changePass != null) {
            view.findViewById(R.id.changePassLine).setVisibility(View.VISIBLE);
            View changePassViewBtn = view.findViewById(R.id.changePassBtn);
            changePassViewBtn.setVisibility(View.VISIBLE);
            changePassViewBtn.setTag(changePass);
            changePassViewBtn.setOnClickListener(this);
        }
        //我荆山清华账号
        ModuleDomain jsqh = ApplicationSupport.getJsqhModule();
        if (jsqh != null) {
            view.findViewById(R.id.jsqhRowLine).setVisibility(View.VISIBLE);
            View jsqhViewBtn = view.findViewById(R.id.jsqhRowBtn);
            jsqhViewBtn.setVisibility(View.VISIBLE);
            jsqhViewBtn.setTag(jsqh);
            jsqhViewBtn.setOnClickListener(this);
        }
        //设置手势密码
        view.findViewById(R.id.handPassSetBtn).setOnClickListener(this);
        //关于我们
        view.findViewById(R.id.aboutRowBtn).setOnClickListener(this);
        //帮助
        view.findViewById(R.id.helpRowBtn).setOnClickListener(this);
        //分享安装
        view.findViewById(R.id.shareInstallRowBtn).setOnClickListener(this);
        //检查版本更新
        view.findViewById(R.id.chekUpdateRowBtn).setOnClickListener(this);
        //短信分享安装
        view.findViewById(R.id.msgShareInstallRowBtn).setOnClickListener(this);
        IntentFilter intentFil = new IntentFilter();
        intentFil.addAction("com.valvanex.android.sale_help.EVENT_USER_HEADER_SETTING");//注册EVENT_USER_HEADER_SETTING事件
        // Registered on each onInitView run, and unregistered once in onDestroy.
        getActivity().registerReceiver(stateReceiver, intentFil);  //注册广播事件
        return view;
    }

    public void onClick(View v) {
        Context context = getActivity();
        switch (v.getId()) {
            // Both rows share this branch; their listeners are attached only when the module was
            // non-null, so the tag is set here.
            case R.id.changePassBtn:
            case R.id.jsqhRowBtn:
                ModuleDomain module = (ModuleDomain) v.getTag();
                // The module's url is appended to serverUrl(): a url of "/x" gives serverUrl()
                // followed by "/x".
                String dataUrl = Configs.serverUrl() + module.getUrl();
                Intent moduleIntent = new Intent(context, WebViewActivity.class);
                moduleIntent.putExtra("WEBVIEW_URL", dataUrl);
                moduleIntent.putExtra("WEBVIEW_TITLE", module.getCname());
                startActivity(moduleIntent);
                break;
            case R.id.aboutRowBtn:
                Intent intent = new Intent(context, AboutActivity.class);
                startActivity(intent);
                break;

            case R.id.helpRowBtn:
                // The help page sits at a fixed path under serverUrl().
                String url = Configs.serverUrl() + "/guide/faq/index";
                Intent helpIntent = new Intent(context, WebViewActivity.class);
                helpIntent.putExtra("WEBVIEW_URL", url);
                helpIntent.putExtra("WEBVIEW_TITLE", "帮助");
                startActivity(helpIntent);
                break;

            case R.id.shareInstallRowBtn:
                String shareUrl = Configs.serverUrl() + "/resources/update/share.html";
                Intent shareIntent = new Intent(context, WebViewActivity.class);
                shareIntent.putExtra("WEBVIEW_URL", shareUrl);
                shareIntent.putExtra("WEBVIEW_TITLE", "分享安装");
                startActivity(shareIntent);
                break;
            case R.id.msgShareInstallRowBtn:
                // "smsto:" with no number opens a composer with no recipient, and sms_body
                // pre-fills the share text.
                Uri uri = Uri.parse("smsto:");
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body", getString(R.string.msg_share));
                startActivity(it);

                break;
            case R.id.chekUpdateRowBtn:
                testUpdate();//直接利用部署后台更新
                break;

            case R.id.handPassSetBtn:
                Intent lockIntent = new Intent(context, SettingLockActivity.class);
                startActivity(lockIntent);
                break;
            case R.id.logoutBtn:
                confirmLogOut();
                break;
        }
    }

    /**
     * 检查版本更新
     */
    private void testUpdate() {
        // Both overridden listener callbacks dismiss this loading view before running the base
        // behavior.
        showLoading("检查更新中", true, true);
        FirUtil.testUpdate(getActivity(), new CommonTestUpdateListener(true, true) {
            @Override
            public void showNeedUpdate(Context parentCxt, final String updateUrl,
                                       String changeLog) {
                PersonalFragment.this.dismissLoading();

                super.showNeedUpdate(parentCxt, updateUrl,
                        changeLog);
            }


            @Override
            public void showNoNeedUpdate(Context parentCxt) {
                PersonalFragment.this.dismissLoading();
                super.showNoNeedUpdate(parentCxt);
            }
        });
    }

    /**
     * 异步方式检查版本更新
     */
    private void testUpdate_() {
        showLoading("检查更新中", true, true);

        // Sent as a string in the versionCode parameter together with deviceType "android".
        int currentVersionCode = AndroidUtil.getVersionCode(getActivity());

        // onCallback dismisses the loading view and then runs the base handling, while onSuccess
        // builds the update dialog from the response body.
        PersonalSupport personalSupport = new PersonalSupport(getActivity(), new Handler(new CommonCallback<JSONObject>(getActivity()) {
            public void onCallback(RequestEnum request, Response response) {

                PersonalFragment.this.dismissLoading();

                super.onCallback(request, response);
            }

            ;

            @Override
            public void onSuccess(RequestEnum request, String rc, JSONObject body) {
                final String updateVersionDesc = JSONUtil.getString(body, "versionDesc");
                // downloadUrl defaults to null when it is absent and is passed to startUpdate as
                // it is.
                final String updateUrl = JSONUtil.getString(body, "downloadUrl", null);

                // The dialog offers only two choices: confirm hands the URL to
                // IndexTabActivity.startUpdate, and exit calls doClose.
                AlertDialogImpl.Builder builder = new AlertDialogImpl.Builder(PersonalFragment.this.getActivity(), true);
                builder.setTitle("更新提示").setContent(updateVersionDesc);
                builder.setPositive("确定", new AlertDialogImpl.DialogBtnClick() {
                    @Override
                    public void onClick(AlertDialogImpl dialog) {
                        dialog.dismiss();
                        IndexTabActivity index = (IndexTabActivity) PersonalFragment.this.getActivity();
                        index.startUpdate(updateUrl);
                    }
                })
                        .setNegative("退出", new AlertDialogImpl.DialogBtnClick() {
                            @Override
                            public void onClick(AlertDialogImpl dialog) {
                                dialog.dismiss();
                                IndexTabActivity index = (IndexTabActivity) PersonalFragment.this.getActivity();
                                index.doClose();
                            }
                        }).show().setCancelable(false);

            }
        }));
        // The request is sent after the handler is built, so the reply reaches the callback above
        // through that Handler.
        personalSupport.doAsyncPost(RequestEnum.TEST_UPDATE, HttpHelper.createParams("versionCode", "" + currentVersionCode, "deviceType", "android"));
    }

    /**
     * The callback overrides onCallback without calling super, so the same steps run on every
     * response, failed ones included: loading is dismissed, the user cleared, EVENT_LOGOUT
     * broadcast and the login screen opened.
     */
    private void doLogOut() {
        showLoading("登出中", true, true);
        BaseSupport baseSupport = new BaseSupport(getActivity(), new Handler(new CommonCallback<JSONObject>(getActivity()) {
            public void onCallback(RequestEnum request, Response response) {
                PersonalFragment.this.dismissLoading();

                ShUtil.clearNowUser(true);
                PersonalFragment.this.getActivity().sendBroadcast(new Intent("com.valvanex.android.sale_help.EVENT_LOGOUT"));
                Intent intent = new Intent(PersonalFragment.this.getActivity(), TestLoginActivity.class);
                PersonalFragment.this.startActivity(intent);
            }
        }));

        // LOGOUT is posted with no parameters.
        baseSupport.doAsyncPost(RequestEnum.LOGOUT, null);
    }

    /**
     * Only a confirm button is set; the dialog is dismissed before doLogOut shows its own loading
     * view.
     */
    private void confirmLogOut() {
        AlertDialogImpl.Builder builder = new AlertDialogImpl.Builder(getActivity(), true);
        builder.setContent(
                getString(R.string.confirm_logout_msg)).setPositive("确定", new AlertDialogImpl.DialogBtnClick() {
            @Override
            public void onClick(AlertDialogImpl dialog) {
                dialog.dismiss();
                doLogOut();
            }
        }).show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Cancels the pending tasks of lastRequest when it is set, and then passes the dismissal
        // on to the base class.
        if (lastRequest != null) {
            lastRequest.cancleAllTasks();
        }
        super.onDismiss(dialog);
    }
}
