/*
 * Describes one course entry for a course list: uuid, poster image path, name, teacher, learner
 * count and full score, plus three status flags. All values, flags included, are kept as strings,
 * so callers compare codes such as "1" as text rather than as numbers.
 */
package hq88.learn.model;

public class ZhengShuCourseItemModel {
	private String courseUuid;//课程的uuid
	private	String imagePath;//课程海报路径
	private	String courseName;//课程名称
	private	String teacherName;//教师
	private	String playCount;//学习人数
	private	String score;//课程满分
	private String isCompany;// 是否是企业课程 1为公有课程 2 为企业课程
	private String isExam;//  判断是否有试卷 1为有试卷 2为无试卷
	/**
	 * This flag uses 1 and 0, unlike isCompany and isExam, which use 1 and 2, so a check written
	 * for one flag cannot be reused for another.
	 */
	private String isStudyFinished;//学习是否完成 isFinish?1:0
	public String getCourseUuid() {
		return courseUuid;
	}
	public void setCourseUuid(String courseUuid) {
		this.courseUuid = courseUuid;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getCourseName() {
		return courseName;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	public String getPlayCount() {
		return playCount;
	}
	public void setPlayCount(String playCount) {
		this.playCount = playCount;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getIsCompany() {
		return isCompany;
	}
	public void setIsCompany(String isCompany) {
		this.isCompany = isCompany;
	}
	public String getIsExam() {
		return isExam;
	}
	public void setIsExam(String isExam) {
		this.isExam = isExam;
	}
	public String getIsStudyFinished() {
		return isStudyFinished;
	}
	public void setIsStudyFinished(String isStudyFinished) {
		this.isStudyFinished = isStudyFinished;
	}
	
}
