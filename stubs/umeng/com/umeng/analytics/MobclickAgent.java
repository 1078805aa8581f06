/*
 * Stand-in for the analytics SDK: plain, every call does nothing (no data is collected or sent).
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Umeng's real onResume and onPause time the activity's session, and onPageStart and onPageEnd
	 * time page views; none of that happens here.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
