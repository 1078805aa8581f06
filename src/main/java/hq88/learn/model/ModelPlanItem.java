/*
 * One course in a plan: id, name, image, teacher, play count and score, plus flags for exam,
 * company course and finished study.
 */
package hq88.learn.model;

public class ModelPlanItem {
	private String courseUuid;
	private String courseName;
	private String imagePath;
	private String teacherName;
	private String playCount;
	private String score;
	/**
	 * isExam, isCompany and isStudyFinished are kept as strings, not booleans, so callers must
	 * compare their text.
	 */
	private String isExam;
	private String isCompany;
	private String isStudyFinished;

	public String getCourseUuid() {
		return courseUuid;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getPlayCount() {
		return playCount;
	}

	public String getScore() {
		return score;
	}

	public String getIsExam() {
		return isExam;
	}

	public String getIsCompany() {
		return isCompany;
	}

	public String getIsStudyFinished() {
		return isStudyFinished;
	}
}
