/*
 * Learning-note reply with a status code, a total count kept as a string, and LearnNoteListModel
 * rows.
 */
package hq88.learn.model;

import java.util.ArrayList;

public class LearnNoteModel {
	private int code;
	private String totalCount;
	private ArrayList<LearnNoteListModel> list;

	public int getCode() {
		return code;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public ArrayList<LearnNoteListModel> getList() {
		return list;
	}
}
