/*
 * Read-only page of NoteDetailListModel entries held in an ArrayList, with an int code and an int
 * totalCount.
 */
package hq88.learn.model;

import java.util.ArrayList;

public class NoteDetailModel {
	private int code;
	private int totalCount;
	private ArrayList<NoteDetailListModel> list;

	public int getCode() {
		return code;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public ArrayList<NoteDetailListModel> getList() {
		return list;
	}
}
