/*
 * Both requests share open() for the timeouts and readResponse() for body reading, and every
 * connection is disconnected when done. They differ on failure: GET lets I/O errors propagate to
 * the caller, while the JSON POST logs them and returns null, so a POST result of null can mean
 * either a non-200 status or an I/O error.
 */
package hq88.learn.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 基础http请求：GET取内容，POST发送JSON
 */
public class HttpOperation {

	/**
	 * Used both to encode the JSON body and to decode every response, whatever charset the server
	 * declares.
	 */
	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * GET请求，返回响应内容；状态码不是200时返回null
	 */
	public static String getRequest(String url) throws IOException {
		HttpURLConnection conn = open(url);
		// open() runs before the try, so a malformed URL throws before any connection exists to
		// disconnect.
		try {
			conn.setRequestMethod("GET");
			return readResponse(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 以JSON为请求体POST，返回响应内容；失败时返回null
	 */
	public static String postRequestJSONFormat(String url, String json) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("POST");
			// Must be set before getOutputStream(), which otherwise refuses to give a request body
			// stream.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=" + CHARSET);
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes(CHARSET));
			out.close();
			return readResponse(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private static String readResponse(HttpURLConnection conn) throws IOException {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// The whole body is gathered before decoding, so a multi-byte UTF-8 character split
			// across two 1024-byte reads stays intact.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}
}
