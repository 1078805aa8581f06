/*
 * Bean for the enrollment-consultation detail of one course: a response code plus the course's
 * uuid, name, teacher, image, play count, intro and two flags. Every field except code is a
 * String, so the flags and the play count are kept as sent rather than as numbers.
 */
package hq88.learn.model;

//报读咨询详情
public class CollegeApplyDetail {

	/**
	 * code is the only int field and reads 0 when it is never set.
	 */
	private int code;
	private String courseUuid;
	/**
	 * isApply and isCompany are held as text here, while CourseInfo keeps its isCompany as an int.
	 */
	private String isApply;
	private String imagePath;
	private String courseName;
	private String teacherName;
	private String playCount;
	private String isCompany;
	private String intro;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getCourseUuid() {
		return courseUuid;
	}
	public void setCourseUuid(String courseUuid) {
		this.courseUuid = courseUuid;
	}
	public String getIsApply() {
		return isApply;
	}
	public void setIsApply(String isApply) {
		this.isApply = isApply;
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
	public String getIsCompany() {
		return isCompany;
	}
	public void setIsCompany(String isCompany) {
		this.isCompany = isCompany;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	
	
}
