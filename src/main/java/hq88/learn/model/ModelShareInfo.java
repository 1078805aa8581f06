/*
 * Read-only record of one shared item: course uuid, title, content and share time as strings,
 * isExam and isCompany as ints, and a double score.
 */
package hq88.learn.model;

public class ModelShareInfo {
	private String courseUuid;
	private String title;
	private int isExam;
	private int isCompany;
	private double score;
	private String content;
	private String shareTime;

	public String getCourseUuid() {
		return courseUuid;
	}

	public String getTitle() {
		return title;
	}

	public int getIsExam() {
		return isExam;
	}

	public int getIsCompany() {
		return isCompany;
	}

	public double getScore() {
		return score;
	}

	public String getContent() {
		return content;
	}

	public String getShareTime() {
		return shareTime;
	}
}
