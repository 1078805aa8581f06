/*
 * Stand-in for the chat SDK (local, no network): written from the app's calls only.
 */
package com.easemob.chat;

import android.content.Intent;

/**
 * Gives the screen opened when a message notification is clicked.
 */
public interface OnNotificationClickListener {

	Intent onNotificationClick(EMMessage message);
}
