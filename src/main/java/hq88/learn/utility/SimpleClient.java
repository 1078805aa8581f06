/*
 * Sends form and multipart POST requests through one pooled Apache DefaultHttpClient kept in
 * AppLearn, so cookies from earlier responses, including the login session, go out with later
 * requests. Both posting methods build an HttpPost and pass it to execute. execute returns the
 * UTF-8 body only on status 200, and after every call it copies the JSESSIONID cookie value into
 * AppLearn. synCookies copies the same cookies into the WebView CookieManager. When no client
 * exists yet, it falls back to the session id stored in AppLearn.
 */
package hq88.learn.utility;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.hq88.learn.app.AppLearn;

import hq88.learn.model.FormFile;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 与服务器交互的http客户端。客户端保存在AppLearn中，登录后服务器下发的会话cookie随客户端保留，
 * 会话id同时记入AppLearn.setSessionid；AppLearn.clear()丢弃两者，下次请求重新建立。
 */
@SuppressWarnings("deprecation")
public class SimpleClient {

	private static final String CHARSET = "UTF-8";
	private static final String SESSION_COOKIE = "JSESSIONID";
	/**
	 * Connect timeout is 15 s; the socket timeout below lets a read wait up to 30 s for data.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int SO_TIMEOUT = 30000;

	/**
	 * 取AppLearn保存的客户端，没有时新建并存回
	 */
	private static synchronized DefaultHttpClient getHttpClient() {
		// The method is synchronized, so concurrent first calls cannot each build a client.
		// Without that, one client would overwrite the other in AppLearn and lose its cookies.
		AppLearn app = AppLearn.getInstance();
		DefaultHttpClient client = app.getHttpClient();
		if (client == null) {
			PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
			// The pool allows 20 connections in total and 10 to any one host, so several requests
			// can run in parallel on the shared client.
			cm.setMaxTotal(20);
			cm.setDefaultMaxPerRoute(10);
			client = new DefaultHttpClient(cm);
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			app.setHttpClient(client);
		}
		return client;
	}

	/**
	 * 以表单(UTF-8)方式post参数，返回响应内容；状态码不是200时返回null
	 */
	public static String doPost(String url, List<NameValuePair> params)
			throws IOException {
		HttpPost post = new HttpPost(url);
		// With null params the POST goes out with no body.
		if (params != null) {
			post.setEntity(new UrlEncodedFormEntity(params, CHARSET));
		}
		return execute(post);
	}

	/**
	 * 以multipart方式上传文件及参数，返回响应内容；状态码不是200时返回null
	 */
	public static String postFile(String url, Map<String, String> params,
			FormFile... files) throws IOException {
		Charset charset = Charset.forName(CHARSET);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// Browser-compatible mode with the UTF-8 charset sends non-ASCII field values and file
		// names as UTF-8.
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(charset);
		ContentType textType = ContentType.create("text/plain", charset);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// A null value is sent as an empty field, so its key still appears in the request.
				String value = entry.getValue() == null ? "" : entry.getValue();
				builder.addTextBody(entry.getKey(), value, textType);
			}
		}
		if (files != null) {
			for (FormFile formFile : files) {
				// Each file becomes a binary part under its parameter name, with the content type
				// and file name taken from the FormFile.
				builder.addBinaryBody(formFile.getParameterName(),
						formFile.getFile(),
						ContentType.create(formFile.getContentType()),
						formFile.getFilename());
			}
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		return execute(post);
	}

	/**
	 * 把客户端的cookie同步给WebView，使网页与接口用同一会话
	 */
	public static void synCookies(Context context, String url) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		DefaultHttpClient client = AppLearn.getInstance().getHttpClient();
		if (client != null) {
			List<Cookie> cookies = client.getCookieStore().getCookies();
			for (Cookie cookie : cookies) {
				// A cookie without a path is given "/", so the WebView sends it with every page
				// under the URL's host.
				String path = cookie.getPath() == null ? "/" : cookie.getPath();
				cookieManager.setCookie(url, cookie.getName() + "="
						+ cookie.getValue() + "; path=" + path);
			}
		} else if (AppLearn.getInstance().getSessionid() != null) {
			// No client has made a request yet, so only the session id kept in AppLearn can be
			// handed over.
			cookieManager.setCookie(url, SESSION_COOKIE + "="
					+ AppLearn.getInstance().getSessionid());
		}
		// API 21 and later write the cookies out with CookieManager.flush. Older releases need
		// CookieSyncManager to be created and synced instead.
		if (Build.VERSION.SDK_INT >= 21) {
			cookieManager.flush();
		} else {
			CookieSyncManager.createInstance(context).sync();
		}
	}

	private static String execute(HttpPost post) throws IOException {
		DefaultHttpClient client = getHttpClient();
		HttpResponse response = client.execute(post);
		HttpEntity entity = response.getEntity();
		String result = null;
		// A non-200 response gives null. Its entity is still consumed so the pooled connection can
		// be reused.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			if (entity != null) {
				// Reading the whole body also frees the connection for the pool.
				result = EntityUtils.toString(entity, CHARSET);
			}
		} else {
			EntityUtils.consume(entity);
		}
		// Runs after every request, whatever the status, so AppLearn's session id always follows
		// the latest JSESSIONID the client holds.
		for (Cookie cookie : client.getCookieStore().getCookies()) {
			if (SESSION_COOKIE.equals(cookie.getName())) {
				AppLearn.getInstance().setSessionid(cookie.getValue());
			}
		}
		return result;
	}
}
