/*
 * Stand-in for the chat SDK (local, no network): written from the app's calls only.
 */
package com.easemob.chat;

/**
 * Notification options; the values and listeners set here are kept.
 */
public class EMChatOptions {

	/**
	 * Never read here, so no notification appears, unlike the real SDK.
	 */
	private boolean showNotificationInBackgroud;
	private OnMessageNotifyListener notifyListener;
	private OnNotificationClickListener notificationClickListener;

	public void setShowNotificationInBackgroud(boolean show) {
		showNotificationInBackgroud = show;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		notificationClickListener = listener;
	}
}
