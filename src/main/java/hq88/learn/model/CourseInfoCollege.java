/*
 * Bean for one business-school course. It has the same fields as CourseInfo, but every value,
 * including the score and all the flags, is kept as a String.
 */
package hq88.learn.model;

//商学院课程实体类
public class CourseInfoCollege {

	private String courseUuid;

	private String imagePath;

	private String courseName;

	private String playCount;

	/**
	 * score is text here, while CourseInfo holds a double and CourseInfoEnjoy holds a float.
	 */
	private String score;

	private String isExam; // 0:没有考试,1:有考试

	private String isStudyFinished; // 1：观看完成  0：没有完成

	private String isCompany; // 1:是, 0：不是
	
	private String teacherName;
	
	private String isPlayLimit;  //1限制 0 普通课程

	/**
	 * The accessors only store and return values, with no parsing and no defaults. An unset field
	 * is therefore null, not 0 as in CourseInfo's int flags.
	 */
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

	public String getIsCompany() {
		return isCompany;
	}

	public void setIsCompany(String isCompany) {
		this.isCompany = isCompany;
	}
	
	

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getIsPlayLimit() {
		return isPlayLimit;
	}

	public void setIsPlayLimit(String isPlayLimit) {
		this.isPlayLimit = isPlayLimit;
	}

}
