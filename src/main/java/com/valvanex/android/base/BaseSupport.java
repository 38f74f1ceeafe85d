/*
 * Runs HTTP POST requests on background threads and delivers each result to a Handler as a Message
 * whose what is the request's async id. The static HttpHelper, listener, default config and debug
 * flag are shared by every instance, and setHttpInstance and setRequestListener must be called
 * before any request runs. doAsyncPost starts a thread through doAsyncAction, and that thread
 * calls executeRequest. executeRequest asks the listener for the URL, builds and executes the
 * request, parses the JSON reply and lets the listener convert it. Each instance records its
 * requests and threads under its own lock so that cancleAllTasks can abort them.
 */
package com.valvanex.android.base;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.leaf.library.http.HttpHelper;
import com.leaf.library.http.TRequestConfig;
import com.leaf.library.util.AndroidUtil;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/**
 * 基础服务类
 */
public class BaseSupport {

	private static final String TAG = "support";

	/**
	 * Shared client behind every request and every cookie method; those methods dereference it, so
	 * it must be set first.
	 */
	private static HttpHelper httpInstance;
	
	/**
	 * Maps an async id to a URL and converts the JSON reply; executeRequest throws if it is still
	 * null.
	 */
	public static ReuqestListener requestListener;
	
	/**
	 * Used when a caller passes no config; executeRequest creates an empty one if it was never
	 * set.
	 */
	private static TRequestConfig defaultRequestConfig;
	
	/**
	 * While true, executeRequest logs the URL, the parameters and the raw reply.
	 */
	private static boolean isDebug = true;
	
	private Context context;
	
	private Handler handler;

	/**
	 * Requests and threads started by this instance, accessed only under synchronized(this),
	 * because cancleAllTasks iterates them from another thread.
	 */
	private Set<HttpRequestBase> requests;

	private Set<Thread> threads;

	public static void setHttpInstance(HttpHelper helper) {
		httpInstance = helper;
	}
	
	public static void setRequestListener(ReuqestListener listener){
		requestListener = listener;
	}
	
	public static void setDefaultRequestConfig(TRequestConfig config){
		defaultRequestConfig = config;
	}
	
	public static CookieStore getCookieStore(){
		return httpInstance.getHttpClient().getCookieStore();
	}
	
	public static void setCookieStore(CookieStore cookieStore){
		httpInstance.getHttpClient().setCookieStore(cookieStore);
	}
	
	public static void clearCookie(){
		CookieStore store = getCookieStore();
		store.clear();
	}
	
	public static Cookie findCookieByName(String name){
		return HttpHelper.findCookieByName(name);
	}

	public static void setIsDebug(boolean debug) {
		isDebug = debug;
	}

	public BaseSupport(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		requests = new HashSet<HttpRequestBase>();
		threads = new HashSet<Thread>();
	}

	protected Context getContext(){
		return this.context;
	}

	protected void sendAsyncActionMessage(int asyncId,Response response){
		// what is the async id and obj is the Response, handled on the Handler's thread.
		handler.obtainMessage(asyncId, response).sendToTarget();
	}

	/**
	 * 创建并开启一个子线程
	 * @param runnable
	 * @param task
	 */
	protected BaseSupport doAsyncAction(final Runnable runnable,String task){
		Thread thread = new Thread(runnable, task);
		thread.start();
		// The lock matches cancleAllTasks, so the set is never changed while it is being iterated.
		synchronized (this) {
			threads.add(thread);
		}
		return this;
	}
	
	protected void doAsyncAction(Runnable runnable){
		this.doAsyncAction(runnable,"ASYNC_ACTION");
	}
	
	/**
	 * All overloads end in the five-argument version; null files means a plain form post, and a
	 * null config falls back to the default.
	 */
	public BaseSupport doAsyncPost(final AsyncActionIdMaker asyncActionIdMaker,final List<NameValuePair> params){
		this.doAsyncPost(asyncActionIdMaker, params,null,null,defaultRequestConfig);
		return this;
	}

	public BaseSupport doAsyncPost(AsyncActionIdMaker asyncActionIdMaker, List<NameValuePair> params, Class<?> bodyCls){
		this.doAsyncPost(asyncActionIdMaker, params, null, bodyCls,defaultRequestConfig);
		return this;
	}
	
	
	public BaseSupport doAsyncPost(AsyncActionIdMaker asyncActionIdMaker, List<NameValuePair> params, Map<String,File> files){
		this.doAsyncPost(asyncActionIdMaker, params,files, null,defaultRequestConfig);
		return this;
	}
	
	public BaseSupport doAsyncPost(final AsyncActionIdMaker asyncActionIdMaker, final List<NameValuePair> params,final Map<String,File> files,final Class<?> bodyCls,final TRequestConfig requestConfig){
		this.doAsyncAction(new Runnable() {
			@Override
			public void run() {
				// The id is taken on the worker thread; it picks the URL and becomes the message's
				// what.
				int asyncId = asyncActionIdMaker.obtainAsyncId();
				Response response = executeRequest(asyncId, params, files, bodyCls, requestConfig);
				//如果请求得到有效响应,发送消息
				if(response != null){
					sendAsyncActionMessage(asyncId, response);
				}
			}
		});
		return this;
	}


	protected Response executeRequest(int asyncId, List<NameValuePair> params, Map<String,File> files, Class<?> bodyCls, TRequestConfig requestConfig) {
		Response response = null;
		HttpRequestBase request = null;
		/**
		 *   若未设置请求监听,则抛出异常
		 */
		if (requestListener == null) {
			// Thrown before the try, so it escapes the worker thread's run instead of becoming a
			// Response.fail.
			throw new RuntimeException("请求未设置正确");
		}
		try {
			/*
            1.  检查网络状态，若无网络，返回 error_network
             */
			if(!AndroidUtil.isConn(getContext())){
				response = Response.msg(Response.ERROR_NETWORK);
				return response;
			}
			/*
			    处理传递的requestConfig
			 */
			if(defaultRequestConfig == null){
				defaultRequestConfig = new TRequestConfig();
			}
			if(requestConfig == null){
				requestConfig = defaultRequestConfig;
			}

			String url = requestListener.getRequestUrl(asyncId);

			/*
                2. 生成请求
             */
			if(files == null){
				request = HttpHelper.createPostRequest(url,params,requestConfig);
			}else{
				request = HttpHelper.createPostFileRequest(url,params,files,requestConfig);
			}
			// Registered before execution so that cancleAllTasks can abort it while it is in
			// flight.
			synchronized (this) {
				requests.add(request);
			}

			/*
			    3. 执行请求
			 */
			if(isDebug){
				Log.i(TAG,"请求地址:"+url);
					// Stays null when params is null, so the log line below then prints "null".
					StringBuilder strBuilder = null;
				if(params != null){
					strBuilder = new StringBuilder();
					for(NameValuePair nameValuePair:params){
						strBuilder.append(nameValuePair.getName()).append(":").append(nameValuePair.getValue()).append("\r\n");
					}
				}
				Log.i(TAG,"请求参数:"+strBuilder);
			}
			String result = httpInstance.executeRequest(request);
			if(isDebug){
				Log.i(TAG,"返回结果:"+result);
			}
			/**
			 *  3.  检查返回的数据,如为空则返回 error_empty
			 */

			if (result == null || "".equals(result.trim())) {
				response = Response.msg(Response.ERROR_EMPTY);
				return response;
			}
			// A reply that is not JSON throws here, and the catch turns it into ERROR_EXCEPTION.
			JSONObject json = new JSONObject(result);

			/*
                4. 执行json转换
			 */

			response = requestListener.doCovert(json,bodyCls);

			/*
                5.  返回结果
             */
			return response;

		} catch (Throwable e) {
			//被取消
			if(request != null && request.isAborted()){
				response = Response.msg(Response.CANCLED);
				return response;
			}
			//异常
			Log.e(TAG,e.getMessage(),e);
			response = Response.fail(e);
			return response;
		} finally {
			if(request != null){
				// Every request is aborted once it is done to release it; finally runs after the
				// catch has already checked isAborted.
				request.abort();
			}
		}


	}

	/**
	 * Aborts pending requests and interrupts threads, ignoring any exceptions, then empties both
	 * sets so the instance can be used again.
	 */
	public void cancleAllTasks(){
		synchronized (this) {
			if (requests != null) {
				for (HttpRequestBase r : requests) {
					if (!r.isAborted()) {
						try {
							r.abort();
						} catch (Exception ex) {
							//no handle exception
						}
					}
				}
				requests.clear();
			}
			if (threads != null) {
				for (Thread t : threads) {
					if (!t.isInterrupted()) {
						try {
							t.interrupt();
						} catch (Exception ex) {
							//no handle exception
						}
					}
				}
				threads.clear();
			}
		}
	}


	/**
	 * The id it returns both selects the URL and tags the Handler message.
	 */
	public interface AsyncActionIdMaker{
		int obtainAsyncId();
	}

	
	public interface ReuqestListener{
		Response doCovert(JSONObject json, Class<?> bodyCls);
		String getRequestUrl(int asyncId);
	}
}
