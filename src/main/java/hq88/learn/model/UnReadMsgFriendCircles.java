/*
 * Read-only result with an int code and a list of UnReadMsgFriendCirclesItem entries.
 */
package hq88.learn.model;

import java.util.List;

public class UnReadMsgFriendCircles {
	private int code;
	private List<UnReadMsgFriendCirclesItem> list;

	public int getCode() {
		return code;
	}

	public List<UnReadMsgFriendCirclesItem> getList() {
		return list;
	}
}
