/*
 * One page of add-friend results: a status code, the total page count as a string, and the people
 * on this page.
 */
package hq88.learn.model;

import java.util.ArrayList;

public class AddFriendModel {
	private int code;
	private String totalPages;
	private ArrayList<AddFriendListModel> list;

	public int getCode() {
		return code;
	}

	public String getTotalPages() {
		return totalPages;
	}

	public ArrayList<AddFriendListModel> getList() {
		return list;
	}
}
