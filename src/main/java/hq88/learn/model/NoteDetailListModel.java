/*
 * Read-only note entry: course name, note text and creation time, all as strings.
 */
package hq88.learn.model;

public class NoteDetailListModel {
	private String courseName;
	private String note;
	private String createTime;

	public String getCourseName() {
		return courseName;
	}

	public String getNote() {
		return note;
	}

	public String getCreateTime() {
		return createTime;
	}
}
