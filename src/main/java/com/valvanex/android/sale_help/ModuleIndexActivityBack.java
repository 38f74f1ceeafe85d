package com.valvanex.android.sale_help;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.leaf.library.util.AndroidUtil;
import com.leaf.library.util.AsyncImageLoader;
import com.leaf.library.widget.LoadingView;
import com.valvanex.android.base.BaseSupport;
import com.valvanex.android.sale_help.common.ShActivity;
import com.valvanex.android.sale_help.constants.Configs;
import com.valvanex.android.sale_help.domain.ModuleDomain;
import com.valvanex.android.sale_help.fragment.WebViewFragment;
import com.valvanex.android.sale_help.support.ApplicationSupport;
import com.valvanex.android.sale_help.web.WebCall;
import com.valvanex.android.util.ImageCompress;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class ModuleIndexActivityBack extends ShActivity implements RadioGroup.OnCheckedChangeListener{

	private RadioGroup radioGroup;
	
	/**
	 * Shown by loadUrl and stopped by the chrome client once progress reaches 100.
	 */
	private LoadingView loadingView;

	private WebView webView = null;

	private HorizontalScrollView horizontalScrollView;
    /**
     * Finger Y at ACTION_DOWN and the vertical change at ACTION_UP, used by onTouch.
     */
    int y = 0,my=0;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" }) @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appName = getIntent().getStringExtra("APP_NAME");
		setTitle(appName);
		setContentView(R.layout.activity_module_index);
		setCommonCustomerActionBar();
		
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);

		webView = ((WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webView1)).getWebView();
		
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 以下两步是设置支持大缩放比例
		webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		
		// Downloads are not handled in the web view; the URL goes to whichever app handles
		// ACTION_VIEW for it.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            startActivity(intent);
			}
		});
		

		WebViewClient webViewClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// 超时处理
				if (url.indexOf(Configs.SESSION_TIME_OUT) != -1) {
					showLogin();
				}
				// 账号在别处重复登录
				else if (url.indexOf(Configs.SESSION_EXPIRED) != -1) {
					Toast.makeText(ModuleIndexActivityBack.this, "您的账号在别处登录，请您重新登录，建议您修改密码。", Toast.LENGTH_SHORT).show();
					showLogin();
				}
				else {
					if(url.indexOf("js-call://") != -1) {
						// js-call://camera/<回调函数>
						String[] jscall = url.substring("js-call://".length()).split("/");
						if (jscall.length == 2 && jscall[0].equals("camera")) {
							callbackScript = jscall[1];
							// 调用原生保存照片
							ModuleIndexActivityBack.this.startActivityForResult(createDefaultOpenableIntent(), JS_FILE_CHOOSE);
							// Returning true stops the WebView from trying to load the js-call URL
							// itself.
							return true;
						}
					}
					// Only the server's own pages get the page's bridge; other sites open in the browser.
					if (url.startsWith("http") && !url.startsWith(Configs.serverUrl())) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} else {
						// Server pages and non-http URLs go through loadUrl, which also shows the
						// loading view.
						loadUrl(url);
					}
				}
				
				// The method returns true on every branch, so each navigation is handled here and
				// never by WebView's default loading.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			}

		};


		/**
		 * 加载进度与文件选择
		 */
		WebChromeClient webChromeClient = new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// Only a full 100 hides the loading view; a failed load that never reaches 100
				// leaves it showing.
				if (newProgress == 100) {

					loadingView.stopLoading();
				}
				super.onProgressChanged(view, newProgress);
			}
			
			// None of the three openFileChooser forms has @Override; they all end in the
			// two-argument form.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser( uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            	
                // Only one single-URI request may be pending; while one waits, later requests
                // return without an answer.
                if(mUploadMessage != null) return;
                ModuleIndexActivityBack.this.mUploadMessage = uploadMsg;
                startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning false while a multi-URI callback is pending tells the WebView that no
                // chooser was opened for this request.
                if(mUploadMessage2 != null) return false;
                ModuleIndexActivityBack.this.mUploadMessage2 = filePathCallback;
                startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
                return true;
            }

		};


		// Page scripts reach WebCall as "webview"; the callback script built in onActivityResult
		// calls webview.base64File through it.
		webView.addJavascriptInterface(new WebCall(this), "webview");

		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);

		// CookieSyncManager must be created before its getInstance().sync() call below, which
		// otherwise throws.
		CookieSyncManager.createInstance(this);

		CookieManager cookieManager = CookieManager.getInstance();

		List<Cookie> cookies = BaseSupport.getCookieStore().getCookies();
		Log.i(TAG, "cookie=" + cookies);
		if (cookies != null) {
			for (int i = 0; i < cookies.size(); i++) {
				Cookie cookie = cookies.get(i);
				// Builds "name=value;domain=<cookie domain>" and stores it under the server URL,
				// whatever domain the cookie came from.
				String cookieString = cookie.getName() + "=" + cookie.getValue() + ";domain=" + cookie.getDomain();
				cookieManager.setCookie(Configs.serverUrl(), cookieString);
			}

			// Syncs only when the store returned a list; a null list leaves CookieManager
			// untouched.
			CookieSyncManager.getInstance().sync();
		}

		// Set before the buttons are checked, so the first check loads the module page.
		radioGroup.setOnCheckedChangeListener(this);
		
		String appId = getIntent().getStringExtra("APP_ID");
		String moduleId = getIntent().getStringExtra("MODULE_ID");
		
		// Index 0 is used when no module matches; an empty module list leaves getChildAt null and
		// nothing is loaded.
		int index = addRadios(appId, moduleId);

		// 选中模块index
		View item = radioGroup.getChildAt(index);
		if(item != null){
			radioGroup.check(item.getId());
		}
		
	}
	
	
	
	
	private void loadUrl(String url) {
		// The loading view is hidden again in onProgressChanged when progress reaches 100.
		loadingView.showLoading();
		webView.loadUrl(url);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
		CookieManager cookieManager = CookieManager.getInstance();
		// removeAllCookie clears the process-wide CookieManager, not just this WebView's cookies.
		if (cookieManager != null && cookieManager.hasCookies()) {
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
		}
	}

	@Override
	public void onBackPressed() {		
		// Web history is consumed first; only when it is empty does back close the activity.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return;
		}
		super.onBackPressed();
	}


	/*
	 * 回调登录页面
	 */
	private void showLogin(){
		//发广播 需要登录
		sendBroadcast(new Intent("com.valvanex.android.sale_help.EVENT_SESSION_TIMEOUT"));
		
		Intent intent = new Intent(this, TestLoginActivity.class);
		startActivity(intent);
		
		finish();
	}
	
	
	
	
	/**
	 * 添加子模块
	 * @param appId
	 */
	private int addRadios(String appId, String moduleId){	
		
		// Index of the last module whose id equals moduleId, 0 when none does; a null moduleId
		// never matches.
		int index = 0;
		
		List<ModuleDomain> childModules = ApplicationSupport.getChildModules(appId);

		final DisplayMetrics displayMetrics = new DisplayMetrics();  
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);  
		float density = displayMetrics.density;
		
		// Buttons are added in list order, so child i of the group is module i.
		for(int i=0;i<childModules.size();i++){
			
			ModuleDomain module = childModules.get(i);		
			
			// 选中模块index
			if (module.getId().equals(moduleId)) {
				index = i;
			}
			
			final RadioButton radioButton = new RadioButton(this);
			
			String url =  Configs.serverUrl() + module.getIcon();
			
			// onCheckedChanged gets the module back from this tag.
			radioButton.setTag(module);
			radioButton.setChecked(false);
			radioButton.setBackgroundResource(R.drawable.btn_underline);
		    radioButton.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
			radioButton.setText(module.getCname());
			radioButton.setGravity(Gravity.CENTER_HORIZONTAL);
			// 5 dp in pixels, for example 10 px at density 2.0.
			radioButton.setCompoundDrawablePadding((int) (5 * density));
			// 加载图片
			AsyncImageLoader.getInstance().downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void onImageLoaded(Bitmap drawable, String imageUrl) {
					
					if(radioButton!=null){
			          BitmapDrawable draw = new BitmapDrawable(getResources(), drawable);
					  // Scales the downloaded icon to this display's density before it is drawn
					  // above the text.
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
		//移动动画
		TranslateAnimation translateAnimation = new TranslateAnimation(left, left, 0, 0);
		//添加动画到集合
		animationSet.addAnimation(translateAnimation);
		
		animationSet.setFillBefore(false);
		animationSet.setFillAfter(true);
		
		animationSet.setDuration(100);
		// Keeps the checked button about 150 px from the left edge: left 400 scrolls to x 250.
		horizontalScrollView.smoothScrollTo(left-150, 0);
		
		String url = module.getUrl();
		
		// A URL without "http" anywhere is treated as relative to the server: "/m/list" becomes
		// serverUrl() + "/m/list".
		if (url != null && url.indexOf("http") == -1) {
			url = Configs.serverUrl() + url;
		}
		
		loadUrl(url);
		
		// Clears history 500 ms after the load starts, so back does not return to the previous
		// module's pages.
		webView.postDelayed(new Runnable() {
            public void run() {	            	
            	webView.clearHistory();
            }
        }, 500);
		
	}
	
	/**
	 * Swipe up plays push_up, waits 300 ms and hides the strip; swipe down shows it and plays
	 * push_down. Returning false leaves the event unconsumed.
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
				Animation roteAnimation = AnimationUtils.loadAnimation(
						this, R.anim.push_up);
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
				Animation roteAnimation = AnimationUtils.loadAnimation(
						this, R.anim.push_down);
				// 是否保持动画执行后的状态
				roteAnimation.setFillAfter(true);
				horizontalScrollView.startAnimation(roteAnimation);
			}

		}

		return false;
	}
	
    
    /**
     * Pending callbacks from the web page's file input: the single-URI form comes from
     * openFileChooser and the array form from onShowFileChooser. Each is answered once and then
     * cleared.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessage2;
    private final static int FILECHOOSER_RESULTCODE = 3;  
    private final static int JS_FILE_CHOOSE = 4;  
    private final static String TAG = "Common";
    
    /**
     * Set by every createCameraIntent call and read back in onActivityResult when the camera wrote
     * its photo to this path.
     */
    private String mCameraFilePath;

    private String callbackScript = null;

    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        
    	super.onActivityResult(requestCode, resultCode, data);  
        
    	// A thumbnail Bitmap in the "data" extra is written to a file and used as is. Otherwise
    	// the full photo at mCameraFilePath is compressed.
    	if(requestCode == FILECHOOSER_RESULTCODE){  
            Uri result = null;  
		    
            boolean isHasFile = false;
        	switch (resultCode) {  
            case RESULT_OK:{
            	// 获取照片数据
            	if(data != null) {
            		Bundle bundle = data.getExtras();
            		if(bundle != null && bundle.containsKey("data")){
            			Bitmap bitmap = (Bitmap) bundle.get("data");
            			File imgFile = AndroidUtil.getFileFromBitmap(bitmap);
            			
            			result = Uri.fromFile(imgFile);
            			isHasFile = true;
            		}
            	}
            	
            	if (!isHasFile) {
            		if (result == null) {
            			// Scales the photo down to the screen's width and height; the URI is set
            			// only if the compressed file exists.
            			File imgFile = compressFile(mCameraFilePath);
            			if(imgFile != null && imgFile.exists()) result = Uri.fromFile(imgFile); 
            		} else {
            			File imgFile = compressFile(result);
            			if(imgFile != null && imgFile.exists()) result = Uri.fromFile(imgFile); 
            		}
                }
            }break;  
            default: break;
            }
            // Callbacks are answered even on cancel, with null. Clearing them lets openFileChooser
            // and onShowFileChooser accept the next request.
            if (mUploadMessage != null) {
            	mUploadMessage.onReceiveValue(result);  
            	 mUploadMessage = null;  
            }
            
            if (mUploadMessage2 != null) {
            	// A null result is passed as null, not as an empty array.
            	mUploadMessage2.onReceiveValue(result == null ? null : new Uri[]{result});
            	mUploadMessage2 = null;
            }
            
            
		    
		}else if(requestCode == JS_FILE_CHOOSE) {
			  // Finds a file path for the photo. A thumbnail is saved as is, a returned URI is
			  // compressed, and with no data at all the camera's output path is used.
			  String cameraFilePath = null;
			  
			  switch (resultCode) {  
	            case RESULT_OK:{
	            	// 获取照片数据
	            	if(data != null) {
	            		Bundle bundle = data.getExtras();
	            		if(bundle != null && bundle.containsKey("data")){
	            			Bitmap bitmap = (Bitmap) bundle.get("data");
	            			File imgFile = AndroidUtil.getFileFromBitmap(bitmap);
	            			cameraFilePath = imgFile.getAbsolutePath();
	            		}
	            		else {
	            			Uri uri = data.getData();
	            			File imgFile = compressFile(uri);
	            			cameraFilePath = imgFile == null ? null : imgFile.getAbsolutePath();
	            		}
	            	}
	            	
	            	// With no returned data the camera wrote to its output file, so that
	            	// uncompressed path is used.
	            	if (cameraFilePath == null && data == null) {
	            		cameraFilePath = mCameraFilePath;
	                }                    
	            }break;  
	            default: break;
	            }
          
			  // The page is called only when a function was named and a non-empty path was found;
			  // a cancelled capture calls nothing.
			  if(callbackScript != null && cameraFilePath != null && cameraFilePath.length() > 0) {
				  
				  // Text after the last dot: "/photos/123.jpg" gives "jpg". A path with no dot
				  // gives the whole path.
				  String suffix = cameraFilePath.substring(cameraFilePath.lastIndexOf(".") + 1);

				  
				  // For function "onPhoto" and "/p/1.jpg" this runs
				  // onPhoto('webview.base64File("/p/1.jpg")','jpg','','Android'). The first
				  // argument is script text that uses the bridge, not the file data.
				  String js = "javascript:" + callbackScript + "('webview.base64File(\"" + cameraFilePath + "\")','" + suffix + "','','Android')";
				  
				  webView.loadUrl(js);
			  }
		}
    }

    private Intent createDefaultOpenableIntent()
    {
    	// Returns the camera capture intent, so every file or js-call request opens the camera and
    	// resets mCameraFilePath.
    	return createCameraIntent();
    }
    
    /**
     * 对照片进行缩放压缩
     * @param path
     * @return
     */
    private File compressFile(String path) {
    	
    	// The output goes to a new temp file. If it cannot be created the destination stays null.
    	// The destination is returned only when the compressor yields a bitmap.
    	ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
    	File destFile = null;
    	try {
			File dir = getExternalCacheDir();
			destFile = File.createTempFile("temp",".jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
    	ImageCompress compresser = new ImageCompress();
    	options.sourceFilePath = path;
    	 options.maxWidth = getWindowManager().getDefaultDisplay().getWidth();
    	 options.maxHeight = getWindowManager().getDefaultDisplay().getHeight();
    	options.destFile = destFile;
    	Bitmap bitmap = compresser.compressFromUri(this, options);
    	
		return bitmap == null ? null : options.destFile;
	}

    /**
     * 对照片进行缩放压缩
     * @param path
     * @return
     */
    private File compressFile(Uri path) {
    	
    	// Same as the path form, but reads the source from a content URI.
    	ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
    	File destFile = null;
    	try {
			File dir = getExternalCacheDir();
			destFile = File.createTempFile("temp",".jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
    	ImageCompress compresser = new ImageCompress();
    	options.uri = path;
    	 options.maxWidth = getWindowManager().getDefaultDisplay().getWidth();
    	 options.maxHeight = getWindowManager().getDefaultDisplay().getHeight();
    	options.destFile = destFile;
    	Bitmap bitmap = compresser.compressFromUri(this, options);
    	if(bitmap!=null){
    		// Only the written file is needed, so the bitmap's memory is released at once.
    		bitmap.recycle();
    		return options.destFile;
    	}
		return null;
	}
    
    
    /**
     * Creates and returns the Intent used for selecting a file from the
     * filesystem.
     */
    private Intent createDefaultOpenableIntent_() 
    {
        // Builds a chooser whose main intent picks any image and whose extra initial option is the
        // camera intent.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }
  

    /**
     * Creates and returns a chooser for the specified Intents.
     */
    private Intent createChooserIntent(Intent... intents) 
    {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        // The EXTRA_INITIAL_INTENTS entries appear beside the EXTRA_INTENT target in the chooser.
        chooser.putExtra(Intent.EXTRA_TITLE, "文件选择");
        return chooser;
    }

    /**
     * Creates and returns an Intent for taking a picture and saving it to a
     * file.
     */
    private Intent createCameraIntent()
    {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        
        // Overwritten on each call, so only the latest capture's path is remembered.
        mCameraFilePath = getSavePath();
        
        // With no output path the camera returns only a small thumbnail in the "data" extra, the
        // case onActivityResult checks first.
        if(mCameraFilePath!=null)
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        
        return cameraIntent;
    }
    
    
    private String getSavePath(){
        // Returns null when external storage is not mounted.
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) { // condition to check SD card availability.
            File sdIconStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            // create storage directories, if they don't exist or it is not directory
            File filePath = new File(sdIconStorageDir.getAbsolutePath()+File.separator+"browser-photos");
            filePath.mkdirs();
           
            // Each capture gets a new file under DCIM/browser-photos named by the current time in
            // milliseconds.
            File imageFile = new File(filePath.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
            return imageFile.getAbsolutePath();
        }else{
            return null;
        }
    }
}
