/*
 * Shows a horizontal strip of radio buttons, one for each child module of the app named by the
 * launching intent's "APP_ID" extra, above a web view fragment. onCreate syncs the server cookies
 * into the fragment, builds the strip with addRadios and checks the button whose module matches
 * "MODULE_ID". That check fires onCheckedChanged, which scrolls the strip and passes the module's
 * URL to loadUrl. Back presses step through the web view's history before leaving the activity.
 */
package com.valvanex.android.sale_help;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.leaf.library.util.AsyncImageLoader;
import com.valvanex.android.sale_help.common.ShActivity;
import com.valvanex.android.sale_help.constants.Configs;
import com.valvanex.android.sale_help.domain.ModuleDomain;
import com.valvanex.android.sale_help.fragment.WebViewFragment;
import com.valvanex.android.sale_help.support.ApplicationSupport;

import java.util.List;

/**
 * 模块主页面
 */
public class ModuleIndexActivity extends ShActivity implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup radioGroup;

	private HorizontalScrollView horizontalScrollView;

	private WebViewFragment  webViewFragment;
	/**
	 * Finger Y at ACTION_DOWN and the vertical change at ACTION_UP, both written by onTouch.
	 */
	private int y = 0, my = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appName = getIntent().getStringExtra("APP_NAME");
		setTitle(appName);
		setContentView(R.layout.activity_module_index);
		setCommonCustomerActionBar();
		
		webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webView1);
		// Cookies are synced before any module page loads, because the first load comes from the
		// check at the end of onCreate.
		webViewFragment.syncCookies(Configs.serverUrl());

		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		// The listener is set before the buttons are added and checked, so the first check loads a
		// page.
		radioGroup.setOnCheckedChangeListener(this);

		String appId = getIntent().getStringExtra("APP_ID");
		String moduleId = getIntent().getStringExtra("MODULE_ID");

		// The returned index is 0 when no module matches; with no child modules getChildAt returns
		// null and nothing is checked or loaded.
		int index = addRadios(appId, moduleId);

		// 选中模块index
		View item = radioGroup.getChildAt(index);
		if (item != null) {
			radioGroup.check(item.getId());
		}
	}
	
	
	
	@Override
	public void onBackPressed() {
		
		// When the fragment is null, neither branch runs and the press has no effect.
		if(webViewFragment != null) {
			WebView webView = webViewFragment.getWebView();
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				super.onBackPressed();
			}
		}
	}



	private void loadUrl(String url) {
		if(webViewFragment != null) {
			
			final WebView webView = webViewFragment.getWebView();

			// clearHistory runs 500 ms later, after the new load has started, so that going back
			// does not return to pages of the module shown before.
			webView.postDelayed(new Runnable() {
	            public void run() {	            	
	            	webView.clearHistory();
	            }
	        }, 500);
			
			// Any URL without "http" anywhere in it is treated as relative: "/m/list" becomes
			// serverUrl() + "/m/list". A null URL is passed on unchanged.
			if (url != null && url.indexOf("http") == -1) {
				url = Configs.serverUrl() + url;
			}
			webViewFragment.loadUrl(url, true);
		}
	}



	/**
	 * 添加子模块
	 * 
	 * @param appId
	 */
	private int addRadios(String appId, String moduleId) {

		int index = 0;

		List<ModuleDomain> childModules = ApplicationSupport.getChildModules(appId);

		final DisplayMetrics displayMetrics = new DisplayMetrics();  
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);  
		float density = displayMetrics.density;
		
		// Buttons are added in list order, so child i of the group holds module i, which is why
		// the returned index works with getChildAt.
		for (int i = 0; i < childModules.size(); i++) {

			ModuleDomain module = childModules.get(i);

			// 选中模块index
			if (module.getId().equals(moduleId)) {
				// If several modules share the id, the last match wins.
				index = i;
			}

			final RadioButton radioButton = new RadioButton(this);

			String url = Configs.serverUrl() + module.getIcon();

			// The tag lets onCheckedChanged get the module back from the checked view.
			radioButton.setTag(module);
			radioButton.setChecked(false);
			radioButton.setBackgroundResource(R.drawable.btn_underline);
			radioButton.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
			radioButton.setText(module.getCname());
			radioButton.setGravity(Gravity.CENTER_HORIZONTAL);
			// The padding is 5 dp converted to pixels, for example 10 px at a density of 2.0.
			radioButton.setCompoundDrawablePadding((int)(5 * density));
			
			// 加载图片
			AsyncImageLoader.getInstance().downloadImage(url, true, new AsyncImageLoader.ImageCallback() {

				@Override
				public void onImageLoaded(Bitmap drawable, String imageUrl) {

					if (radioButton != null) {
						BitmapDrawable draw = new BitmapDrawable(getResources(), drawable);
						// Setting the display metrics as target density scales the icon to this
						// screen before it is placed above the text.
						draw.setTargetDensity(displayMetrics);
						radioButton.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);						
					}
				}

				@Override
				public void onBeforeHttploadImage() {

				}
			});

			radioGroup.addView(radioButton);

		}

		return index;

	}



	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		View view = group.findViewById(checkedId);

		ModuleDomain module = (ModuleDomain) view.getTag();

		int left = view.getLeft();
		AnimationSet animationSet = new AnimationSet(true);
		// 移动动画
		TranslateAnimation translateAnimation = new TranslateAnimation(left, left, 0, 0);
		// 添加动画到集合
		animationSet.addAnimation(translateAnimation);

		animationSet.setFillBefore(false);
		animationSet.setFillAfter(true);

		animationSet.setDuration(100);
		// Scrolls so the checked button sits 150 px from the left edge. For example, left 400
		// scrolls to x 250, and a negative target stops at 0.
		horizontalScrollView.smoothScrollTo(left - 150, 0);

		String url = module.getUrl();

		loadUrl(url);
	}

	/**
	 * Swipe up (a negative delta) plays push_up, waits 300 ms and hides the strip. Swipe down
	 * plays push_down and shows it. An equal Y does nothing.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			y = (int) event.getY();
		}
		if (MotionEvent.ACTION_UP == event.getAction()) {
			int moveY = (int) event.getY();

			my = moveY - y;
			if (my < 0) {

				// 获取平移动画
				Animation roteAnimation = AnimationUtils.loadAnimation(this, R.anim.push_up);
				// 是否保持动画执行后的状态
				roteAnimation.setFillAfter(true);
				horizontalScrollView.startAnimation(roteAnimation);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				horizontalScrollView.setVisibility(View.GONE);
			} else if (my > 0) {
				horizontalScrollView.setVisibility(View.VISIBLE);
				Animation roteAnimation = AnimationUtils.loadAnimation(this, R.anim.push_down);
				// 是否保持动画执行后的状态
				roteAnimation.setFillAfter(true);
				horizontalScrollView.startAnimation(roteAnimation);
			}

		}

		// Returning false leaves the event unconsumed.
		return false;
	}

}
