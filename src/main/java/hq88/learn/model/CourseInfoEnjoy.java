/*
 * Bean for a course entry in CourseDetail's enjoy list. It carries uuid, image, teacher, name and
 * play count, a float score, and int flags for exam, finished viewing and company. Unlike
 * CourseInfo, it has no play-limit flag.
 */
package hq88.learn.model;

public class CourseInfoEnjoy {

	private String courseUuid;

	private String imagePath;

	private String teacherName; 
	
	private String courseName;

	private String playCount;

	/**
	 * score is a float, so it reads 0.0f when unset; CourseInfo uses a double for the same value.
	 */
	private float score;

	private int isExam; // 0:没有考试,1:有考试

	private int isStudyFinished; // 1：观看完成  0：没有完成

	private int isCompany; // 1:是, 0：不是

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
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

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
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

}
