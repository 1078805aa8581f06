/*
 * One note text with its creation time string.
 */
package hq88.learn.model;

public class CourseNoteItem {
	private String note;
	private String createTime;

	public String getNote() {
		return note;
	}

	public String getCreateTime() {
		return createTime;
	}
}
