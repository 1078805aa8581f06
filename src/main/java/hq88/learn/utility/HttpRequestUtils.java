/*
 * Opens a GET connection to the given address with a 10-second connect timeout and hands back the
 * body stream on HTTP 200, or null for any other status.
 */
package hq88.learn.utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestUtils {
    /**
     * GET请求path，成功时返回输入流，否则返回null
     */
    public static InputStream getStreamFromURL(String path) throws IOException {
        HttpURLConnection _Conn = (HttpURLConnection) new URL(path).openConnection();
        _Conn.setConnectTimeout(10000);
        // Network failures still throw IOException, but a non-200 status returns null instead of
        // throwing.
        if (_Conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return _Conn.getInputStream();
        }
        return null;
    }
}
