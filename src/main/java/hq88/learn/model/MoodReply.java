/*
 * Mutable reply entry with a uuid, the user's uuid and username, a backTruename and the content
 * text. Every field has a plain getter and setter with no checks, so any value, including null, is
 * stored exactly as given.
 */
package hq88.learn.model;

public class MoodReply {
	private String uuid;
	private String userUuid;
	private String username;
	private String backTruename;
	private String content;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBackTruename() {
		return backTruename;
	}

	public void setBackTruename(String backTruename) {
		this.backTruename = backTruename;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
