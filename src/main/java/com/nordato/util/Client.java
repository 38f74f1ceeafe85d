/*
 * Wraps an Apache HttpClient to fetch pages as strings, raw streams or byte arrays, following
 * Location redirects by hand and keeping cookies across instances. Each public get, post and
 * stream method adds a browser User-Agent if none is set, runs executeGet or executePost, decodes
 * the body through getEntityContent and entityToString, then files the client's cookie store in
 * the static USER_COOKIES_MAP under cookieKey. The constructors build cookieKey before calling
 * init, which loads a saved store for that key when saving is enabled and sets timeouts.
 * downloadImg uses executeGet to save each img source found in HTML to disk and rewrite its src.
 */
package com.nordato.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.CharArrayBuffer;

public class Client {
	/**
	 * Both timeouts are in milliseconds and are written into the client's parameters by init, so
	 * every request made through that client uses them.
	 */
	private static int HTTPCLIENT_CONNECTION_TIMEOUT = 10 * 1000;// 连接超时 10秒钟
	private static int HTTPCLIENT_SO_TIMEOUT = 20 * 1000;// 数据传输超时 20秒钟
	
	/**
	 * Constructors that take no login name or site code use these two values, so all such
	 * instances share the key "CK:defaultLoginName||defaultSiteCode" and thus one cookie store.
	 */
	private static String defaultLoginName = "defaultLoginName";
	private static String defaultSiteCode = "defaultSiteCode";
	
	/**
	 * Shared by every instance; it holds the CookieStore object itself, so clients whose key
	 * matches end up reading and writing the same store after init.
	 */
	public static Hashtable<String,CookieStore> USER_COOKIES_MAP = new Hashtable<String,CookieStore>();
	
	private AbstractHttpClient httpclient = null;
	/**
	 * One context serves every request of this instance, including the recursive redirect
	 * requests.
	 */
	private HttpContext localContext = new BasicHttpContext();
	private String loginName;
	private String siteCode;
	private String cookieKey;
	
	/**
	 * Takes the token after "charset=" that ends at the first whitespace or double quote, e.g.
	 * `content="text/html; charset=gbk"` yields "gbk"; a token at the very end of the text has no
	 * closing character and does not match.
	 */
	public static String charsetRegex = "(?<=charset=)[-a-zA-Z_0-9]+?(?=[\\s\"])";
	/**
	 * When false, init never loads a saved store and requests never file the client's store in
	 * USER_COOKIES_MAP.
	 */
	private boolean isSaveCookie = true;
	/**
	 * Puts the current date, as eight digits, into the Gecko token of the default User-Agent.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

	/**
	 * cookieKey must be set before init, because init looks up the saved cookie store with it.
	 */
	public Client(AbstractHttpClient httpclient) {
		this.httpclient = httpclient;
		this.loginName = defaultLoginName;
		this.siteCode = defaultSiteCode;
		cookieKey = "CK:"+loginName+"||"+siteCode;
		init();
	}

	/**
	 * The key joins both values, e.g. loginName "a" and siteCode "b" give "CK:a||b".
	 */
	public Client(AbstractHttpClient httpclient, String loginName,
			String siteCode) {
		this.httpclient = httpclient;
		this.loginName = loginName;
		this.siteCode = siteCode;
		cookieKey = "CK:"+loginName+"||"+siteCode;
		init();
	}

	public Client(AbstractHttpClient httpclient, boolean isSaveCookie) {
		this.httpclient = httpclient;
		this.loginName = defaultLoginName;
		this.siteCode = defaultSiteCode;
		cookieKey = "CK:"+loginName+"||"+siteCode;
		this.isSaveCookie = isSaveCookie;
		init();
	}

	public AbstractHttpClient getHttpclient() {
		return httpclient;
	}

	/**
	 * A saved store replaces the client's own only when one exists; otherwise the client keeps its
	 * store, which the first finished request then files under cookieKey. The cookie policy and
	 * timeouts are set on the client's params object, so they apply to every user of that client.
	 */
	public void init() {
		CookieStore cookieStore = null;
		if(this.isSaveCookie){
			cookieStore = USER_COOKIES_MAP.get(cookieKey);
		}
		if (cookieStore != null) {
			this.httpclient.setCookieStore(cookieStore);
		}
		HttpParams params = httpclient.getParams();
		HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
		
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(params, HTTPCLIENT_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, HTTPCLIENT_SO_TIMEOUT);
        System.out.println("CONN超时时间："+params.getParameter(CoreConnectionPNames.CONNECTION_TIMEOUT));
        System.out.println("SOCKET超时时间："+params.getParameter(CoreConnectionPNames.SO_TIMEOUT));
        System.out.println("HttpClientParams isRedirecting："+HttpClientParams.isRedirecting(params));
        System.out.println("HttpClientParams getCookiePolicy："+HttpClientParams.getCookiePolicy(params));
        System.out.println("HttpClientParams isAuthenticating："+HttpClientParams.isAuthenticating(params));
        System.out.println("HttpConnectionParams.getSocketBufferSize："+HttpConnectionParams.getSocketBufferSize(params));
        System.out.println("HttpConnectionParams.getLinger："+HttpConnectionParams.getLinger(params));
	}

	/**
	 * Logs each cookie in the store, or one line saying there are none.
	 */
	public void printCookieLog(CookieStore cookieStore) throws Exception {
		List<Cookie> cookies = cookieStore.getCookies();
		if (cookies.isEmpty()) {
			System.out.println("cookies is null");
		} else {
			for (int i = 0; i < cookies.size(); i++) {
				System.out.println("cookies- " + cookies.get(i).toString());
			}
		}
	}

	/**
	 * Reads the store filed under cookieKey, not the client's current one; until a request has
	 * saved a store (or when isSaveCookie is false) the lookup is null and getCookies throws
	 * NullPointerException. Cookies sharing a name collapse to the last one in the list.
	 */
	public Map<String, String> getCookieMap() throws Exception {
		Hashtable<String, String> map = new Hashtable<String, String>();
		List<Cookie> cookieList = USER_COOKIES_MAP.get(cookieKey).getCookies();
		if (!cookieList.isEmpty()) {
			for (Cookie cookie : cookieList) {
				map.put(cookie.getName(), cookie.getValue());
			}
		}
		return map;
	}

	/**
	 * Builds the cookie only; the caller must add it to a store for it to be sent.
	 */
	public Cookie newCookie(String name, String value, String domain,
			String path, Date expiryDate) throws Exception {
		BasicClientCookie netscapeCookie = new BasicClientCookie(name, value);
		netscapeCookie.setDomain(domain);
		netscapeCookie.setPath(path);
		netscapeCookie.setExpiryDate(expiryDate);
		System.out.println(netscapeCookie.toString());
		return netscapeCookie;
	}

	/**
	 * With nvps null the POST has no body; otherwise the pairs are form-encoded in charset. The
	 * finally abort runs after the body has been read into the returned string, so it only
	 * releases the request.
	 */
	public String post(String url, List<NameValuePair> nvps, String charset)throws Exception {
		HttpPost httpost = new HttpPost(url);
		try {
			if (nvps != null) {
				httpost.setEntity(new UrlEncodedFormEntity(nvps, charset));
			}
			return post(httpost, charset);
		} catch (Exception e) {
			throw e;
		}finally{
			if (httpost != null){
				httpost.abort();
			}
		}
	}
	
	public String post(String url, List<NameValuePair> nvps, String charset,
			String referer) throws Exception {
		HttpPost httpost = new HttpPost(url);
		try {
			if (nvps != null) {
				httpost.setEntity(new UrlEncodedFormEntity(nvps, charset));
			}
			httpost.setHeader("Referer", referer);
			return post(httpost, charset);
		} catch (Exception e) {
			throw e;
		}finally{
			if (httpost != null) {
				httpost.abort();
			}
		}
	}

	/**
	 * Steps run in this order: default User-Agent, header log, execute with redirects, decode
	 * body, then save cookies, so cookies set by the final response and by any redirects are kept.
	 * Failures abort the request and are rethrown; the finally block closes the body stream and
	 * ignores any error from that, including a missing entity.
	 */
	public String post(HttpPost httpost, String charset) throws Exception {
		HttpResponse resp = null;
		try {
			if (httpost.getFirstHeader("User-Agent") == null) {
				httpost.setHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.10) Gecko/"+sdf.format(new Date())+" Firefox/3.6.10");
			}
			Header[] hs = httpost.getAllHeaders();
			for(Header h : hs){
			    System.out.println("req head: "+h.getName()+":"+h.getValue());
			}
			resp = executePost(httpost);
			Header[] headers = resp.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {
				System.out.println("resp head: "+headers[i].getName() + ": " + headers[i].getValue());
			}
			System.out.println("post返回: " + resp.getStatusLine());
			String ret = getEntityContent(resp, charset);

			System.out.println("重新保存 cookies:");
			CookieStore cookieStore = this.httpclient.getCookieStore();
			if(this.isSaveCookie){
				USER_COOKIES_MAP.put(this.cookieKey, cookieStore);
			}
			printCookieLog(cookieStore);
			return ret;
		} catch (RuntimeException e) {
			if (httpost != null){
				httpost.abort();
			}
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			if (httpost != null){
				httpost.abort();
			}
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			if (resp != null){
				try {
					resp.getEntity().getContent().close();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * As with post, the abort in finally happens after get has turned the body into a string.
	 */
	public String get(String url, String charset) throws Exception {
		HttpGet httpget = new HttpGet(url);
		try {
			return get(httpget, charset);
		} catch (Exception e) {
			throw e;
		}finally{
			if (httpget != null){
				httpget.abort();
			}
		}
	}

	public String get(String url, String charset, String referer)
			throws Exception {
		HttpGet httpget = new HttpGet(url);
		try {
			httpget.setHeader("Referer", referer);
			return get(httpget, charset);
		} catch (Exception e) {
			throw e;
		}finally{
			if (httpget != null){
				httpget.abort();
			}
		}
	}

	/**
	 * Unlike post(HttpPost), the request is aborted in finally on success as well as failure,
	 * after the body stream is closed.
	 */
	public String get(HttpGet httpget, String charset) throws Exception {
		HttpResponse resp = null;
		try {
			if (httpget.getFirstHeader("User-Agent") == null) {
				httpget.setHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.10) Gecko/"+sdf.format(new Date())+" Firefox/3.6.10");
			}
			resp = executeGet(httpget);
			String ret = getEntityContent(resp, charset);
			CookieStore cookieStore = this.httpclient.getCookieStore();
			if(this.isSaveCookie){
				USER_COOKIES_MAP.put(this.cookieKey,cookieStore);
			}
			printCookieLog(cookieStore);
			return ret;
		} catch (RuntimeException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (resp != null) {
					resp.getEntity().getContent().close();
				}
				if (httpget != null){
					httpget.abort();
				}
			} catch (Exception e) {
			}
		}
	}

	public InputStream getInputStream(String url, String referer)
			throws Exception {
		HttpGet httpget = new HttpGet(url);
		httpget.setHeader("Referer", referer);
		return getInputStream(httpget);
	}

	public InputStream getInputStream(String url) throws Exception {
		HttpGet httpget = new HttpGet(url);
		return getInputStream(httpget);
	}

	/**
	 * Returns the live body stream, or null when the response has no entity; the caller owns it
	 * and must close it. Cookies are saved before the body is read, so they reflect headers only.
	 */
	public InputStream getInputStream(HttpGet httpget) throws Exception {
		InputStream is = null;
		try {
			if (httpget.getFirstHeader("User-Agent") == null) {
				httpget.setHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.10) Gecko/"+sdf.format(new Date())+" Firefox/3.6.10");
			}
			HttpResponse resp = executeGet(httpget);
			if (resp.getEntity() != null) {
				is = resp.getEntity().getContent();
			}
			CookieStore cookieStore = this.httpclient.getCookieStore();
			if(this.isSaveCookie){
				USER_COOKIES_MAP.put(this.cookieKey, cookieStore);
			}
			printCookieLog(cookieStore);
			return is;
		} catch (RuntimeException e) {
			if (httpget != null){
				httpget.abort();
			}
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			if (httpget != null){
				httpget.abort();
			}
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	public byte[] getByteArray(String url, String referer) throws Exception {
		HttpGet httpget = new HttpGet(url);
		httpget.setHeader("Referer", referer);
		return getByteArray(httpget);
	}

	public byte[] getByteArray(String url) throws Exception {
		HttpGet httpget = new HttpGet(url);
		return getByteArray(httpget);
	}

	/**
	 * Reads one byte at a time into a list and copies it into an array; an empty body returns null
	 * rather than an empty array. A null stream from getInputStream makes read throw
	 * NullPointerException, which is caught here and aborts the request.
	 */
	public byte[] getByteArray(HttpGet httpget) throws Exception {
		try {
			byte[] byteArray = null;
			InputStream in = getInputStream(httpget);
			List<Byte> blist = new ArrayList<Byte>();
			int b;
			while ((b = in.read()) != -1) {
				blist.add((byte) b);
			}
			if (blist.size() != 0) {
				byteArray = new byte[blist.size()];
				for (int i = 0; i < blist.size(); i++) {
					byteArray[i] = blist.get(i);
				}
				CookieStore cookieStore = this.httpclient.getCookieStore();
				if(this.isSaveCookie){
					USER_COOKIES_MAP.put(this.cookieKey, cookieStore);
				}
				printCookieLog(cookieStore);
				return byteArray;
			}
			return byteArray;
		} catch (RuntimeException e) {
			if (httpget != null){
				httpget.abort();
			}
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * downloadImg calls this with the image URL as both target and Referer.
	 */
	public HttpResponse executeGet(String url, String referer) throws Exception {
		HttpGet httpget = new HttpGet(url);
		httpget.setHeader("Referer", referer);
		return executeGet(httpget);
	}

	public HttpResponse executeGet(HttpGet httpget) throws Exception {
		HttpResponse resp = null;
		try {
			try {
				resp = httpclient.execute(httpget, localContext);
			} catch (Exception e) {
				throw e;
			}
			String location = getLocation(resp);
			if ((location != null) && (location.length() > 0)) {
				boolean isRedirect = this.httpclient.getRedirectHandler()
						.isRedirectRequested(resp, localContext);
				if (isRedirect) {
					String url;
					if (location.startsWith("http")) {
						url = location;
					} else {
						url = "http://" + getResponseHost(httpget) + location;
					}
					System.out.println("重定向地址：" + location);
					httpget = new HttpGet(url);
					resp = executeGet(httpget);
					return resp;
				}
			}
			int statusCode = resp.getStatusLine().getStatusCode();
			if ((statusCode == HttpStatus.SC_MOVED_PERMANENTLY)
					|| (statusCode == HttpStatus.SC_MOVED_TEMPORARILY)
					|| (statusCode == HttpStatus.SC_SEE_OTHER)
					|| (statusCode == HttpStatus.SC_TEMPORARY_REDIRECT)) {
				System.out.println("返回的\tHTTP状态信息：" + resp.getStatusLine()+ ";需要重定向，暂时不处理，返回");
			} else if (statusCode != HttpStatus.SC_OK) {
				System.out.println("返回的\tHTTP状态信息：" + resp.getStatusLine());
				httpget.abort();
				throw new Exception("HTTP状态返回异常");
			}
		} catch (RuntimeException e) {
			if (httpget != null){
				httpget.abort();
			}
			throw e;
		}
		return resp;
	}

	/**
	 * Mirrors executeGet but tolerates a missing redirect handler by logging and falling through
	 * to the status check. A followed redirect is sent as a new HttpPost with no entity, so the
	 * form data is not resent.
	 */
	private HttpResponse executePost(HttpPost httpost) throws Exception {
		HttpResponse resp = null;
		try {
			resp = httpclient.execute(httpost, localContext);
			String location = getLocation(resp);
			if ((location != null) && (location.length() > 0)) {
				RedirectHandler redirectHandler = httpclient.getRedirectHandler();
				if (redirectHandler != null){
					boolean isRedirect = this.httpclient.getRedirectHandler().isRedirectRequested(resp, localContext);
					if (isRedirect) {
						String url;
						if (location.startsWith("http")) {
							url = location;
						} else {
							url = "http://" + getResponseHost(httpost) + location;
						}
						System.out.println("重定向地址：" + location);
						httpost = new HttpPost(url);
						resp = executePost(httpost);
						return resp;
					}
				} else {
					System.out.println("redirectHandler is null");
				}
			}
			int statusCode = resp.getStatusLine().getStatusCode();
			if ((statusCode == HttpStatus.SC_MOVED_PERMANENTLY)
					|| (statusCode == HttpStatus.SC_MOVED_TEMPORARILY)
					|| (statusCode == HttpStatus.SC_SEE_OTHER)
					|| (statusCode == HttpStatus.SC_TEMPORARY_REDIRECT)) {
				System.out.println("返回的\tHTTP状态信息：" + resp.getStatusLine()+ ";需要重定向，暂时不处理，返回");
			} else if (statusCode != HttpStatus.SC_OK) {
				System.out.println("返回的\tHTTP状态信息：" + resp.getStatusLine());
				httpost.abort();
				throw new Exception("HTTP状态返回异常");
			}
		} catch (RuntimeException e) {
			if (httpost != null){
				httpost.abort();
			}
			e.printStackTrace();
			throw e;
		}
		return resp;
	}

	/**
	 * Returns "" when the response has no entity; otherwise the whole decoded body is also logged.
	 */
	public String getEntityContent(HttpResponse resp, String defaultCharset)
			throws Exception {
		String ret = "";
		HttpEntity entity = resp.getEntity();
		System.out.println("resp.getStatusLine(): " + resp.getStatusLine());
		if (entity != null) {
			ret = entityToString(entity, defaultCharset);
			System.out.println("返回包：" + ret);
		}
		return ret;
	}

	/**
	 * Reads the charset parameter of the first Content-Type element, e.g. "text/html; charset=GBK"
	 * gives "GBK"; returns null when the header or parameter is absent.
	 */
	public String getContentCharSet(HttpEntity entity) throws ParseException {
		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}
		String charset = null;
		if (entity.getContentType() != null) {
			HeaderElement[] values = entity.getContentType().getElements();
			if (values.length > 0) {
				NameValuePair param = values[0].getParameterByName("charset");
				if (param != null) {
					charset = param.getValue();
				}
			}
		}
		return charset;
	}

	/**
	 * The charset comes from the Content-Type header, then defaultCharset, then ISO-8859-1. The
	 * declared length only sizes the buffer initially, 4096 when unknown (negative), and the
	 * buffer grows as needed. Closing the reader in finally also closes the entity stream.
	 */
	public String entityToString(HttpEntity entity, String defaultCharset)
			throws IOException, ParseException {
		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}
		String s;
		InputStream instream = entity.getContent();
		if (instream == null) {
			s = "";
		} else {
			if (entity.getContentLength() > Integer.MAX_VALUE) {
				throw new IllegalArgumentException(
						"HTTP entity too large to be buffered in memory");
			}
			int i = (int) entity.getContentLength();
			if (i < 0) {
				i = 4096;
			}
			String charset = getContentCharSet(entity);
			if (charset == null) {
				charset = defaultCharset;
			}
			if (charset == null) {
				charset = "ISO-8859-1";
			}
			String acceptEncoding = "";
			if(entity.getContentEncoding() != null){
				acceptEncoding = entity.getContentEncoding().getValue();
			}
			System.out.println("acceptEncoding:"+acceptEncoding);
			// Any Content-Encoding containing "gzip", in any case, wraps the stream so it is
			// inflated before the characters are decoded.
			if (acceptEncoding.toLowerCase().indexOf("gzip")>-1) {
				instream = new GZIPInputStream(instream);
			}
			
			Reader reader = new InputStreamReader(instream, charset);
			CharArrayBuffer buffer = new CharArrayBuffer(i);
			try {
				char[] tmp = new char[1024];
				int l;
				while ((l = reader.read(tmp)) != -1) {
					buffer.append(tmp, 0, l);
				}
			} finally {
				reader.close();
			}
			s = buffer.toString();
		}
		
		return s;
	}

	public String getResponseHost(HttpPost post) throws Exception {
		return post.getURI().toString().split("/")[2];
	}

	public String getResponseHost(HttpGet get) throws Exception {
		return get.getURI().toString().split("/")[2];
	}

	/**
	 * Returns null when the response has no Location header, which the execute methods treat as no
	 * redirect.
	 */
	public String getLocation(HttpResponse response) {
		Header locationHeader = response.getFirstHeader("Location");

		return locationHeader == null ? null : locationHeader.getValue();
	}

	/**
	 * Returns htmlContent unchanged when localDir is null or empty or StringUtil.isNotEmpty
	 * rejects the HTML. When currUrl is given, the HTML first passes through
	 * HtmlUtil.replaceNoFullUrl before matching.
	 */
	public String downloadImg(String htmlContent, String localDir, String currUrl) {
		String ret = htmlContent;
		try {
			// The lookbehind needs "img" followed within 1 to 500 non-angle characters by "src="
			// and an optional quote or space; the match runs to the next quote, space or angle
			// bracket, e.g. `<img alt="x" src="/a/b.png">` gives "/a/b.png". The {1,500} bound
			// keeps the lookbehind a finite length.
			final String regex = "(?<=(img|IMG)[^<>]{1,500}?(src|SRC)=['\"\\s]?)[^'\"<>]+?(?=['\"\\s<>])";
			if (localDir == null || localDir.equals("")|| !StringUtil.isNotEmpty(htmlContent)) {
				return ret;
			}
			if(currUrl != null && !currUrl.equals("")) {
				ret = HtmlUtil.replaceNoFullUrl(htmlContent, currUrl);
			}
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(ret);
			StringBuffer sb = new StringBuffer();
			String s = HtmlUtil.removeRepeatUrlSuffix(localDir);
			while (m.find()) {
				HttpEntity entity = null;
				try {
					String imgUrl2 = m.group();
					String fullImgUrl2 = imgUrl2;
					HttpResponse response = executeGet(fullImgUrl2, fullImgUrl2);
					entity = response.getEntity();
					String imgName = HtmlUtil.getImgName();
					// Each image is stored under localDir, as cleaned by
					// HtmlUtil.removeRepeatUrlSuffix, with the name HtmlUtil.getImgName gives; the
					// src is rewritten to that path even if the response had no entity and no file
					// was written.
					String localImgUrl = s+"/"+imgName;
					if(entity != null) {
						File storeFile = new File(localImgUrl);
						FileOutputStream output = new FileOutputStream(storeFile); 
						try {
							entity.writeTo(output);
						} finally {
							output.close();
						}
					}
					// quoteReplacement stops a '$' or '\' in the local path from being read as a
					// group reference.
					m.appendReplacement(sb, Matcher.quoteReplacement(localImgUrl));
				} catch (Exception e) {
					System.out.println(e.getMessage());
					e.printStackTrace();
				}finally{
					if(entity != null){
						entity.getContent().close();
					}
				}
			}
			m.appendTail(sb);
			ret = sb.toString();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return ret;
	}
}
