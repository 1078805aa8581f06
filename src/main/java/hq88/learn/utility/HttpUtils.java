/*
 * Downloads the body behind a URL as text by draining the stream from
 * HttpRequestUtils.getStreamFromURL into memory.
 */
package hq88.learn.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpUtils {
    /**
     * 读取path对应的输入流并以字符串返回，取不到流时返回null
     */
    public static String getRequest(String path) throws IOException {
        InputStream _in = HttpRequestUtils.getStreamFromURL(path);
        if (_in != null) {
            ByteArrayOutputStream _os = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // read fills up to 1024 bytes and returns -1 at the end, so a 2500-byte body arrives
            // as 1024, 1024 and 452.
            while ((len = _in.read(buffer)) != -1) {
                _os.write(buffer, 0, len);
            }
            _in.close();
            _os.close();
            // toString decodes the bytes with the platform default charset.
            return _os.toString();
        }
        return null;
    }
}
