/*
 * Read-only holder of a result code and two identifier strings. No code in the class assigns them.
 */
package hq88.learn.adapter;

public class ModelResultMoodComment {
	private int code;
	private String uuid;
	private String userUuid;

	public int getCode() {
		return code;
	}

	public String getUuid() {
		return uuid;
	}

	public String getUserUuid() {
		return userUuid;
	}
}
