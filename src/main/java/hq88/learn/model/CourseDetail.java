/*
 * Bean for one course's detail. It holds the response code and message, name, teacher, play count,
 * score, exam and score flags, share count and image path. It also holds a chapter list of
 * CaptureInfo and a list of CourseInfoEnjoy entries. Lists are stored and returned as given and
 * stay null if never set.
 */
package hq88.learn.model;

import java.util.List;

public class CourseDetail {
	private int code;
	private String message;
	private String courseName;
	private String teacherName;
	private String playCount;
	/**
	 * courseScore and isExam are text, while isScore and shareCount are ints, so the two flags
	 * have different types.
	 */
	private String courseScore;
	private String isExam;
	private int isScore;
	/**
	 * list holds the chapters as CaptureInfo items, while enjoyCourseList holds CourseInfoEnjoy
	 * items.
	 */
	private List<CaptureInfo> list;
	private List<CourseInfoEnjoy> enjoyCourseList;
	private int shareCount;
	private String imagePath;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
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

	public String getCourseScore() {
		return courseScore;
	}

	public void setCourseScore(String courseScore) {
		this.courseScore = courseScore;
	}

	public int getIsScore() {
		return isScore;
	}

	public void setIsScore(int isScore) {
		this.isScore = isScore;
	}

	public List<CaptureInfo> getList() {
		return list;
	}

	public void setList(List<CaptureInfo> list) {
		this.list = list;
	}

	public List<CourseInfoEnjoy> getEnjoyCourseList() {
		return enjoyCourseList;
	}

	public void setEnjoyCourseList(List<CourseInfoEnjoy> enjoyCourseList) {
		this.enjoyCourseList = enjoyCourseList;
	}

	public String getIsExam() {
		return isExam;
	}

	public void setIsExam(String isExam) {
		this.isExam = isExam;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

}
