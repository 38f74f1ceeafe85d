package com.leaf.library.http;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.leaf.library.util.BeanTools;

/** The app's one HTTP client: every HttpHelper shares its connections and cookies. */
public class HttpHelper {
    /**
     * Static and shared by every instance, so cookies set by one request, such as a login session,
     * go with every later one; the pooling manager lets several threads use it at once.
     */
    private static final DefaultHttpClient HTTP_CLIENT = new DefaultHttpClient(new PoolingClientConnectionManager());

    /**
     * Hands out the shared client itself; changes to it reach every HttpHelper.
     */
    public DefaultHttpClient getHttpClient() {
        return HTTP_CLIENT;
    }

    /** Name/value pairs from alternating names and values. */
    public static List<NameValuePair> createParams(String... namesAndValues) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A trailing name without a value is dropped: ("a", "1", "b") gives only a=1.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        return params;
    }

    /** A pair for each non-null field of bean (static fields and those named in excludes left out). */
    public static List<NameValuePair> getParamFromBean(Object bean, String[] excludes) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        List<String> skip = excludes == null ? new ArrayList<String>() : Arrays.asList(excludes);
        // Inherited fields count too, so a field and an inherited one of the same name both become
        // pairs.
        for (Field field : BeanTools.getAllFieldsList(bean.getClass())) {
            if (Modifier.isStatic(field.getModifiers()) || skip.contains(field.getName())) {
                continue;
            }
            // Needed to read private fields.
            field.setAccessible(true);
            try {
                Object value = field.get(bean);
                // Null fields are left out rather than sent empty; other values go as their
                // toString.
                if (value != null) {
                    params.add(new BasicNameValuePair(field.getName(), value.toString()));
                }
            } catch (IllegalAccessException e) {
                // Not expected after setAccessible; made unchecked so callers need no catch.
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    private static void applyConfig(HttpRequestBase request, TRequestConfig config) {
        // Timeouts are per request in milliseconds; 0 means no limit.
        HttpConnectionParams.setConnectionTimeout(request.getParams(), config.getConnectTimeout());
        HttpConnectionParams.setSoTimeout(request.getParams(), config.getSoTimeout());
    }

    public static HttpRequestBase createPostRequest(String url, List<NameValuePair> params, TRequestConfig config)
            throws UnsupportedEncodingException {
        HttpPost post = new HttpPost(url);
        applyConfig(post, config);
        // Null params give a POST with no body.
        if (params != null) {
            // Throws UnsupportedEncodingException when the config charset name is unknown.
            post.setEntity(new UrlEncodedFormEntity(params, config.getCharset()));
        }
        return post;
    }

    /** A multipart POST: each param as a text part, each file as a file part under its key. */
    public static HttpRequestBase createPostFileRequest(String url, List<NameValuePair> params, Map<String, File> files,
            TRequestConfig config) {
        HttpPost post = new HttpPost(url);
        applyConfig(post, config);
        // An unknown charset name throws an unchecked exception here, unlike in createPostRequest.
        Charset charset = Charset.forName(config.getCharset());
        MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(charset);
        if (params != null) {
            for (NameValuePair param : params) {
                // Each text part names the config charset so non-ASCII values arrive as sent.
                builder.addTextBody(param.getName(), param.getValue(), ContentType.create("text/plain", charset));
            }
        }
        // files must not be null, unlike params.
        for (Map.Entry<String, File> file : files.entrySet()) {
            // Sent under the file's own name with a generic binary content type.
            builder.addBinaryBody(file.getKey(), file.getValue());
        }
        post.setEntity(builder.build());
        return post;
    }

    /** Runs the request and returns its body, whatever the status. */
    public String executeRequest(HttpRequestBase request) throws Exception {
        // Error statuses do not throw; the caller must tell an error body from a good one.
        HttpResponse response = HTTP_CLIENT.execute(request);
        // UTF-8 applies only when the response names no charset. Reading the entity to the end
        // also frees the connection for the pool.
        return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    /** The client's cookie of that name, or null. */
    public static Cookie findCookieByName(String name) {
        // Cookies of every domain are searched; the first with exactly this name wins.
        for (Cookie cookie : HTTP_CLIENT.getCookieStore().getCookies()) {
            if (cookie.getName().equals(name)) {
                return cookie;
            }
        }
        return null;
    }
}
