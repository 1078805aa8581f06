/*
 * Stand-in for the chat SDK (local, no network): written from the app's calls only.
 */
package com.easemob.chat;

/**
 * Groups: the app only asks to load them; group messages live in the conversations of EMChatManager.
 */
public class EMGroupManager {

	private static EMGroupManager instance = new EMGroupManager();

	private EMGroupManager() {
	}

	public static synchronized EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * Empty; the real SDK loads saved groups.
	 */
	public void loadAllGroups() {
	}
}
