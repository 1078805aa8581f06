/*
 * Stand-in for the chat SDK (local, no network): written from the app's calls only.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * A chat message: sender, receiver (user name or group id), body and string attributes.
 */
public class EMMessage {

	/**
	 * Only Chat here, group messages included; the real SDK also has GroupChat.
	 */
	public enum ChatType {
		Chat
	}

	/**
	 * Only TXT here; the real SDK also has image, voice, video, location and file types.
	 */
	public enum Type {
		TXT
	}

	private Type type;
	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private TextMessageBody body;
	private Map<String, String> attributes = new HashMap<String, String>();

	private EMMessage(Type type) {
		this.type = type;
	}

	/**
	 * A new message to send, from the logged-in user.
	 */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.from = EMChatManager.getInstance().currentUser;
		return message;
	}

	/**
	 * A message received by the logged-in user; the sender is set with setFrom.
	 */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.to = EMChatManager.getInstance().currentUser;
		return message;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	/** Sets the receiver: a user name, or the group id for group chat. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public TextMessageBody getBody() {
		return body;
	}

	public void addBody(TextMessageBody body) {
		this.body = body;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key, String defaultValue) {
		String value = attributes.get(key);
		return value != null ? value : defaultValue;
	}
}
