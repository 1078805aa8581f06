/*
 * Holds a list of ContactFriendsItem entries.
 */
package hq88.learn.model;

import java.util.List;

public class ModelContactFriends {
	private List<ContactFriendsItem> list;

	public List<ContactFriendsItem> getList() {
		return list;
	}
}
