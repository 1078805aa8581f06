/*
 * Holds one study-record entry as mutable fields: the course and chapter identity, display strings
 * for image, name, play count and play time, the company and exam flags, the study point, and a
 * score. Only the default constructor exists, so every value arrives through a setter.
 */
package hq88.learn.model;

public class ModelRecodeInfo {
	private String imagePath ;// 课程图片路径 
	private String courseName ;// 课程名称
	private String playCount ;// 播放次数
	private String chapterName;
	private String chapterUuid;
	private String playTime ;// 播放时间 单位 天
	private String courseUuid;//课程id
	private int isCompany ;// 是否是企业 1是 2 否
	
	private String studyPoint;//学习点
	private int isExam;//判断这个学习点是否需要考试   1为需要考试 2为不需要
	
	/**
	 * Stays 0.0 until setScore is called; nothing here ties it to isExam.
	 */
	private double score;
	
	
	
	
	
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
	public String getChapterUuid() {
		return chapterUuid;
	}
	public void setChapterUuid(String chapterUuid) {
		this.chapterUuid = chapterUuid;
	}
	public String getStudyPoint() {
		return studyPoint;
	}
	public void setStudyPoint(String studyPoint) {
		this.studyPoint = studyPoint;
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
	public String getPlayTime() {
		return playTime;
	}
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	/**
	 * Reads chapterUuid rather than a separate field, so getCourseDetail and getChapterUuid always
	 * return the same value.
	 */
	public String getCourseDetail() {
		return chapterUuid;
	}
	/**
	 * Writes chapterUuid, so setCourseDetail replaces any value set through setChapterUuid, and
	 * the reverse.
	 */
	public void setCourseDetail(String courseDetail) {
		this.chapterUuid = courseDetail;
	}
	public String getChapterName() {
		return chapterName;
	}
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
	public int getIsCompany() {
		return isCompany;
	}
	public void setIsCompany(int isCompany) {
		this.isCompany = isCompany;
	}
	
}
