/*
 * Runs the app's main screen: a four-tab FragmentTabHost whose tab changes drive a title bar made
 * of a logo, a title text and edit/finish buttons. onCreate wires the views, adds the tabs,
 * registers a receiver that finishes the activity on logout or session-timeout broadcasts
 * (onDestroy unregisters it), and then starts a background version check. The check fetches app
 * info over HTTP in an AsyncTask. If the remote build is newer than the installed version code, a
 * dialog offers to download the update or to close the app. Edit mode for the second tab's
 * fragment lives only in button visibility, which onTabChanged, startEdit and saveChanges keep in
 * step with the fragment.
 */
package com.valvanex.android.sale_help;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.leaf.library.fir.FirUtil;
import com.leaf.library.http.HttpHelper;
import com.leaf.library.util.AndroidUtil;
import com.leaf.library.util.JSONUtil;
import com.valvanex.android.base.BaseSupport;
import com.valvanex.android.base.Response;
import com.valvanex.android.sale_help.common.CommonCallback;
import com.valvanex.android.sale_help.common.ShActivity;
import com.valvanex.android.sale_help.common.ShUtil;
import com.valvanex.android.sale_help.constants.RequestEnum;
import com.valvanex.android.sale_help.entity.HttpRequestUtil;
import com.valvanex.android.sale_help.entity.JsonTest;
import com.valvanex.android.sale_help.entity.NetVersionInfoEntity;
import com.valvanex.android.sale_help.fragment.CommonUseModuleFragment;
import com.valvanex.android.sale_help.fragment.IndexModuleFragment;
import com.valvanex.android.sale_help.fragment.NewestModuleFragment;
import com.valvanex.android.sale_help.fragment.PersonalFragment;
import com.valvanex.android.sale_help.widget.AlertDialogImpl;

import org.json.JSONObject;

public class IndexTabActivity extends ShActivity implements TabHost.OnTabChangeListener, View.OnClickListener{
	
	public static final String BASEURL = "http://api.fir.im/apps/latest/";
	public static final String API_TOOKEN = "YOUR_FIR_API_TOKEN";
	public static final String ID = "YOUR_FIR_APP_ID";
    private FragmentTabHost mTabHost;
    private Button finishBtn;
    private ImageButton editBtn;
    private FragmentManager fragmentManager;
    /**
     * Filled lazily by getCommonUseFragment and kept once found; it stays null until the fragment
     * manager holds a fragment tagged with the second tab's name.
     */
    private CommonUseModuleFragment commonUseFragment;
    private ImageView logoImg;
    private TextView titleText;
    private BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_tab);
		logoImg = (ImageView) findViewById(R.id.logoImg);
		titleText = (TextView) findViewById(R.id.titleText);
		finishBtn = (Button) findViewById(R.id.finishBtn);
		editBtn = (ImageButton) findViewById(R.id.editBtn);
		editBtn.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
		
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		fragmentManager = getSupportFragmentManager();
		// setup has to run before any addTab call, and the tab fragments are placed in the
		// android.R.id.tabcontent container.
		mTabHost.setup(this, fragmentManager, android.R.id.tabcontent);
		// The third argument of getTabSpec becomes the tab's tag, and that tag is the string
		// onTabChanged compares and shows as the title. It is also the fragment tag that
		// getCommonUseFragment looks up.
		mTabHost.addTab(getTabSpec(R.drawable.tab_1, "首页", "首页"), IndexModuleFragment.class, null);
		mTabHost.addTab(getTabSpec(R.drawable.tab_2, "常用", "常用功能"), CommonUseModuleFragment.class, null);
		mTabHost.addTab(getTabSpec(R.drawable.tab_3, "最新", "最新功能"), NewestModuleFragment.class, null);
		mTabHost.addTab(getTabSpec(R.drawable.tab_4, "设置", "设置"), PersonalFragment.class, null);
		mTabHost.setOnTabChangedListener(this);
		
		// The anonymous receiver ignores the intent's content, so either of the two registered
		// actions simply closes this screen.
		receiver = new BroadcastReceiver() {
			@Override
		    public void onReceive(Context context, Intent intent) {
		        finish();
		    }
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvanex.android.sale_help.EVENT_LOGOUT");
		filter.addAction("com.valvanex.android.sale_help.EVENT_SESSION_TIMEOUT");
		registerReceiver(receiver, filter);
		
		// The installed version code is captured here and later compared in onPostExecute with the
		// build number reported by the server.
		int localVersion = AndroidUtil.getVersionCode(this);
		checkVersion(localVersion);
	}
	private void checkVersion(final int localVersion){
		// The network call runs in doInBackground off the main thread, and onPostExecute runs back
		// on the main thread, where showing a dialog is allowed.
		new AsyncTask<Void, Integer, NetVersionInfoEntity>(){
			@Override
			 protected NetVersionInfoEntity doInBackground(Void... voids) {
				NetVersionInfoEntity appInfo = getAppInfo(FirUtil.getBaseUrl(), ID);
				return appInfo;
			}
			@Override
			protected void onPostExecute(NetVersionInfoEntity result) {
				int build = result.getBuild();
				// For example, a local code of 12 and a remote build of 13 shows the update
				// dialog, while a remote build of 12 or lower shows nothing.
				if (build>localVersion){
					showWindow(result.getInstallUrl(), result.getChangelog());
				}
			}
		}.execute();
		
	}
	/**
	 * 获取app信息
	 */
	private NetVersionInfoEntity getAppInfo(String baseURL,String id){
		// The URL is base, then app id, then "?api_token=" and the token, so a base "b/" and id
		// "x" give "b/x?api_token=" followed by the token.
		String getURLA = baseURL+id+"?api_token="+API_TOOKEN;
		HttpRequestUtil request = new HttpRequestUtil();
		// sendHttpRequest returns the body as a String, so it blocks; that is why getAppInfo is
		// only called from doInBackground.
		String result = request.sendHttpRequest(getURLA);
		NetVersionInfoEntity entity = JsonTest.stringToNetVersionInfo(result);
		return entity;
	}
	/**
	 * Confirming dismisses the dialog and starts the download, while the other button closes the
	 * whole app through doClose. Cancelling is turned off on the shown dialog, leaving the two
	 * buttons as the way out.
	 */
	protected void showWindow(final String downloadUrl,String body) {
		new AlertDialogImpl.Builder(this, true).setTitle("更新提示").setContent(body)
                .setPositive("确定", new AlertDialogImpl.DialogBtnClick() {
                    @Override
                    public void onClick(AlertDialogImpl dialog) {
                        dialog.dismiss();
                        startUpdate(downloadUrl);
                    }
                }).setNegative("退出", new AlertDialogImpl.DialogBtnClick() {
                    @Override
                    public void onClick(AlertDialogImpl dialog) {
                        dialog.dismiss();
                        doClose();
                    }
                }).show().setCancelable(false);
	}
	private void testUpdate(){
		StringBuilder url = new StringBuilder();
        url.append(FirUtil.getBaseUrl());
        url.append(ID);
        url.append("?api_token=");
        url.append(API_TOOKEN);
        int versionCode = AndroidUtil.getVersionCode(this);
        // Posts the version code and device type as the TEST_UPDATE request. On success it reads
        // versionDesc and downloadUrl from the body and shows the same two-button dialog as
        // showWindow. onFail is empty, so a failed request shows nothing.
        BaseSupport support = new BaseSupport(this, new Handler(new CommonCallback<JSONObject>(this) {
			@Override
			public void onFail(RequestEnum request, Response response) {
				
			}
			@Override
			public void onSuccess(RequestEnum request, String msg, JSONObject body) {

				String versionDesc = JSONUtil.getString(body, "versionDesc");
				// downloadUrl falls back to null when the key is absent, and is passed on
				// unchanged to startUpdate.
				final String downloadUrl = JSONUtil.getString(body, "downloadUrl", null);
				
				new AlertDialogImpl.Builder(IndexTabActivity.this, true).setTitle("更新提示")
														 .setContent(versionDesc)
														 .setPositive("确定", new AlertDialogImpl.DialogBtnClick() {
															 
														@Override
														public void onClick(AlertDialogImpl dialog) {
															dialog.dismiss();
															startUpdate(downloadUrl);
														}
												}).setNegative("退出", new AlertDialogImpl.DialogBtnClick() {
													
													@Override
													public void onClick(AlertDialogImpl dialog) {
														dialog.dismiss();
														doClose();
													}
												}).show().setCancelable(false); 
			}
		}));
        support.doAsyncPost(RequestEnum.TEST_UPDATE, HttpHelper.createParams("versionCode", "" + versionCode, "deviceType", "android"));
	}
	public void startUpdate(String url){
		// The application context is used for the download rather than the activity.
		Context context = getApplicationContext();
		String appName = getString(R.string.app_name);
	    String title = appName+"更新";
		// The download is saved as the app name plus ".apk". The returned id is used just below to
		// build a preference key.
		long stamp_id = AndroidUtil.downloadFile(context 
				 ,url
				 , title
				 , appName+".apk");
		// The key is the prefix plus the download id, so id 42 stores the title under
		// "ATTACHMENT_FILE42". commit() writes it synchronously.
		ShUtil.getCommonSp().edit().putString("ATTACHMENT_FILE"+stamp_id, title).commit();
		showLoading("下载更新中...",false,false);
		
	}
	@Override
	protected void onDestroy() {
		// This unregisters the receiver registered in onCreate, before the base class tears the
		// activity down.
		super.unregisterReceiver(receiver);
		super.onDestroy();
	}
	private TabHost.TabSpec getTabSpec(int image,String title,String name)
	{
		View view = getLayoutInflater().inflate(R.layout.item_tab_view, null);
		TextView textView=(TextView)view.findViewById(android.R.id.text1);
		// The image goes in the top slot of the compound drawables, so the icon appears above the
		// label text.
		textView.setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0);
		textView.setText(title);
		// name becomes the tab tag, and the inflated view is the indicator showing title.
		TabHost.TabSpec tab = mTabHost.newTabSpec(name).setIndicator(view);
		return tab;
	}
	@Override
	public void onTabChanged(String tabId) {
		// The logo shows only on the first tab.
		if("首页".equals(tabId)){
			logoImg.setVisibility(View.VISIBLE);
		}else{
			logoImg.setVisibility(View.GONE);
		}
		
		if("常用功能".equals(tabId)){
			editBtn.setVisibility(View.VISIBLE);
			finishBtn.setVisibility(View.GONE);
		}else{
			// Leaving the second tab while finishBtn is visible (edit mode) makes the fragment
			// cancel its edit. Both buttons are then hidden.
			CommonUseModuleFragment cf = getCommonUseFragment();
			if(null!=cf){
				if(finishBtn.getVisibility()==View.VISIBLE){
					cf.cancleEdit();
				}
			}
			editBtn.setVisibility(View.GONE);
			finishBtn.setVisibility(View.GONE);
		}
		// The title shows the tab tag, not the short label, so the second tab's title differs from
		// its label.
		titleText.setText(tabId);
	}
	private CommonUseModuleFragment getCommonUseFragment(){
		if(commonUseFragment==null){
			// FragmentTabHost adds a tab's fragment only once that tab has been shown, so this
			// lookup can return null; every caller checks for null first.
			commonUseFragment=(CommonUseModuleFragment)(fragmentManager.findFragmentByTag("常用功能"));
		}
		return commonUseFragment;
	}
	@Override
	public void onBackPressed() {
		// Back asks for confirmation. The dialog has only a positive button, which leads to
		// doClose.
		new AlertDialogImpl.Builder(this, true).setContent(getString(R.string.confirm_finish_msg))
                .setPositive("确定", new AlertDialogImpl.DialogBtnClick() {
                    @Override
                    public void onClick(AlertDialogImpl dialog) {
                        dialog.dismiss();
                        doClose();
                    }
                }).show();
	}
	public void doClose() {
		// This clears the current user before the app's background processes are killed and the VM
		// exits.
		ShUtil.clearNowUser(false);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(getPackageName());

        System.exit(0);
        finish();
    }
	@Override
	public void onClick(View v) {
		// Both buttons share this listener, and the view id picks the action.
		switch (v.getId()) {
			case R.id.finishBtn:{
				saveChanges();
				break;
			}
			case R.id.editBtn:{
				startEdit();
				break;
			}
			default:
				break;
		}
	}
	/**
	 * Entering edit mode swaps the buttons so finishBtn shows, then tells the fragment if it
	 * exists.
	 */
	public void startEdit(){
		editBtn.setVisibility(View.GONE);
		finishBtn.setVisibility(View.VISIBLE);
		CommonUseModuleFragment cf = getCommonUseFragment();
		if(null!=cf){
			cf.startEdit();
		}
	}
	public boolean isInEdit(){
		// Any state where editBtn is hidden counts as editing, including tabs other than the
		// second, where both buttons are hidden.
		return editBtn.getVisibility()!=View.VISIBLE;
	}
	private void saveChanges(){
		// The buttons return to the non-editing layout before the fragment is asked to save.
		editBtn.setVisibility(View.VISIBLE);
		finishBtn.setVisibility(View.GONE);
		CommonUseModuleFragment cf = getCommonUseFragment();
		if(null!=cf){
			cf.saveChanges();
		}
	}
}
