/*
 * Broadcast receiver that, for every broadcast it receives, passes the context to
 * NetWorkHelper.isWifiDataEnable.
 */
package hq88.learn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hq88.learn.utility.NetWorkHelper;

/**
 * 网络状态监听广播
 * 
 * @ClassName: ConnectivityReceiver
 * @Package hq88.learn.receiver
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception from the helper is printed and swallowed, so onReceive never throws back
		// to the system.
		try {
			NetWorkHelper.isWifiDataEnable(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
