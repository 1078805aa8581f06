/*
 * Stand-in for the chat SDK (local, no network): written from the app's calls only.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the login state and the conversations (one per peer) in memory.
 * Callbacks run at once on the caller's thread.
 */
public class EMChatManager {

	/** Error code given when login is called without a user name or password. */
	private static final int ERROR_INVALID_LOGIN = 1;

	private static EMChatManager instance = new EMChatManager();

	private EMChatOptions chatOptions = new EMChatOptions();
	private Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	String currentUser;

	private EMChatManager() {
	}

	public static synchronized EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	/**
	 * Logs in locally: any non-empty user name and password are taken. A null callback is allowed.
	 */
	public synchronized void login(String username, String password, EMCallBack callBack) {
		if (username == null || username.length() == 0 || password == null || password.length() == 0) {
			if (callBack != null) {
				callBack.onError(ERROR_INVALID_LOGIN, "用户名或密码为空");
			}
			return;
		}
		// Another user's login drops the conversations; the real SDK keeps each user's history on
		// disk.
		if (!username.equals(currentUser)) {
			conversations.clear();
		}
		currentUser = username;
		if (callBack != null) {
			callBack.onSuccess();
		}
	}

	/**
	 * Ends the login and forgets the conversations.
	 */
	public synchronized void logout() {
		currentUser = null;
		conversations.clear();
	}

	/**
	 * The conversations live in memory only, so there is nothing to load.
	 */
	public void loadAllConversations() {
	}

	public void activityResumed() {
	}

	/**
	 * The conversation with a peer (user name, or group id for group chat), made on first use.
	 */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/**
	 * Stores the message in the conversation with its receiver, then calls back success.
	 */
	public void sendMessage(EMMessage message, EMCallBack callBack) {
		// Nothing goes over the network and onError never comes, unlike the real SDK, which sends
		// through its server.
		getConversation(message.getTo()).addMessage(message);
		if (callBack != null) {
			callBack.onSuccess();
		}
	}
}
