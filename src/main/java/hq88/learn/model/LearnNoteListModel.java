/*
 * One row of a learning-note list: course id and name, the latest note and its time.
 */
package hq88.learn.model;

public class LearnNoteListModel {
	private String courseUuid;
	private String courseName;
	private String lastNote;
	private String noteTime;

	public String getCourseUuid() {
		return courseUuid;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getLastNote() {
		return lastNote;
	}

	public String getNoteTime() {
		return noteTime;
	}
}
