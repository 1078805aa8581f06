/*
 * Bean for one course as shown in lists. It holds uuid, image, name, teacher, play count, a double
 * score, and int flags for exam, finished viewing, company and play limit. HomePageInfos uses this
 * type for both its enjoy list and its hot list.
 */
package hq88.learn.model;

public class CourseInfo {

	private String courseUuid;

	private String imagePath;

	private String courseName;

	private String playCount;

	private double score;

	private int isExam; // 0:没有考试,1:有考试

	private int isStudyFinished; // 1：观看完成  0：没有完成

	private int isCompany; // 1:是, 0：不是
	
	private String teacherName;
	
	/**
	 * isPlayLimit is an int here. CourseInfoCollege keeps the same flag as text, where 1 marks a
	 * limited course and 0 an ordinary one.
	 */
	private int isPlayLimit;
	
	

	public int getIsPlayLimit() {
		return isPlayLimit;
	}

	public void setIsPlayLimit(int isPlayLimit) {
		this.isPlayLimit = isPlayLimit;
	}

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

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public int getIsExam() {
		return isExam;
	}

	public void setIsExam(int isExam) {
		this.isExam = isExam;
	}

	public int getIsStudyFinished() {
		return isStudyFinished;
	}

	public void setIsStudyFinished(int isStudyFinished) {
		this.isStudyFinished = isStudyFinished;
	}

	public int getIsCompany() {
		return isCompany;
	}

	public void setIsCompany(int isCompany) {
		this.isCompany = isCompany;
	}
	
	

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	/**
	 * Covers uuid, image, name, play count, score and the exam and finished flags only; isCompany,
	 * teacherName and isPlayLimit are left out. For example, a score of 4.5 appears as score=4.5.
	 */
	@Override
	public String toString() {
		return "CourseInfo=[courseUuid="+courseUuid+",imagePath="+imagePath+",courseName="+courseName+
				",playCount="+playCount+",score="+score+",isExam"+isExam+",isStudyFinished"+isStudyFinished+"]";
	}

}
