/*
 * Read-only result: an int code, a count kept as a string, and a logo.
 */
package hq88.learn.model;

public class UnReadMsgFriendCirclesCount {
	private int code;
	private String count;
	private String logo;

	public int getCode() {
		return code;
	}

	public String getCount() {
		return count;
	}

	public String getLogo() {
		return logo;
	}
}
