/*
 * Thin wrappers over android.util.Log: errors always go under the fixed "hq88" tag, and info
 * messages use a tag the caller gives.
 */
package hq88.learn.utility;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {

	private static final String TAG = "hq88";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
