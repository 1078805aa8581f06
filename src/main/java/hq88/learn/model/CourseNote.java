/*
 * Course-note reply with a status code, a total count and CourseNoteItem entries.
 */
package hq88.learn.model;

import java.util.List;

public class CourseNote {
	private int code;
	private int totalCount;
	private List<CourseNoteItem> list;

	public int getCode() {
		return code;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<CourseNoteItem> getList() {
		return list;
	}
}
