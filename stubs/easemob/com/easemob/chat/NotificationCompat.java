/*
 * Stand-in for the chat SDK (local, no network): written from the app's calls only.
 */
package com.easemob.chat;

import android.app.Notification;
import android.content.Context;

/**
 * Notification builder the app imports from the chat SDK; builds on the platform's builder.
 */
public class NotificationCompat {

	public static class Builder {

		private Notification.Builder builder;

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setWhen(long when) {
			builder.setWhen(when);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setTicker(CharSequence ticker) {
			builder.setTicker(ticker);
			return this;
		}

		/**
		 * build() needs API 16 here; the support library's builder runs on older devices too.
		 */
		public Notification build() {
			return builder.build();
		}
	}
}
