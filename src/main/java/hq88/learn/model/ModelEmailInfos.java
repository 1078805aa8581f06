package hq88.learn.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable mailbox page: status code, total and unread counts, and the mail summaries.
 */
public class ModelEmailInfos implements Serializable {
	private static final long serialVersionUID = 1L;

	private int code;
	private int totalCount;
	private int unreadCount;
	/**
	 * ModelEmailInfo is also Serializable, so the whole page can be serialized along with its
	 * list.
	 */
	private List<ModelEmailInfo> list;

	public int getCode() {
		return code;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public List<ModelEmailInfo> getList() {
		return list;
	}
}
