/*
 * Reads the active network from ConnectivityManager to answer two questions: is any connection up,
 * and is the connected network Wi-Fi. Both answers are false when the service or the active
 * network is missing.
 */
package hq88.learn.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断
 */
public class NetWorkHelper {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Needs isConnected, not only a present NetworkInfo, because an active network may still
		// be connecting.
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接是否为wifi
	 */
	public static boolean isWifiDataEnable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A connected mobile-data network gives false here, while isNetworkAvailable gives true
		// for it.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
