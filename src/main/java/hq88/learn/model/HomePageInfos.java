/*
 * Bean for the home page response. It holds a code, notice and super-scholar item lists, carousel
 * slides and a sign flag. It also holds two named course sections, each a title string plus a list
 * of CourseInfo. Lists are stored and returned as given and stay null if never set.
 */
package hq88.learn.model;

import java.util.List;

public class HomePageInfos {
	private int code;

	private List<HomePageItemInfo_notice> noticeList;

	private List<HomePageItemInfo_xueba> superScholarList;

	/**
	 * enjoyCourseList goes with enjoyCourseListName, and hotList with hotListName. Each list and
	 * its title are set separately, so one can be present without the other.
	 */
	private List<CourseInfo> enjoyCourseList;

	/**
	 * signFlag is an int and reads 0 when unset.
	 */
	private int signFlag;

	private List<HomePageCarousel> focusPhotoList;

	private String enjoyCourseListName;
	
	private String hotListName;

	private List<CourseInfo> hotList;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<HomePageItemInfo_notice> getNoticeList() {
		return noticeList;
	}

	public void setNoticeList(List<HomePageItemInfo_notice> noticeList) {
		this.noticeList = noticeList;
	}

	public List<HomePageItemInfo_xueba> getSuperScholarList() {
		return superScholarList;
	}

	public void setSuperScholarList(
			List<HomePageItemInfo_xueba> superScholarList) {
		this.superScholarList = superScholarList;
	}

	public List<CourseInfo> getEnjoyCourseList() {
		return enjoyCourseList;
	}

	public void setEnjoyCourseList(List<CourseInfo> enjoyCourseList) {
		this.enjoyCourseList = enjoyCourseList;
	}

	public int getSignFlag() {
		return signFlag;
	}

	public void setSignFlag(int signFlag) {
		this.signFlag = signFlag;
	}

	public List<HomePageCarousel> getFocusPhotoList() {
		return focusPhotoList;
	}

	public void setFocusPhotoList(List<HomePageCarousel> focusPhotoList) {
		this.focusPhotoList = focusPhotoList;
	}

	public String getEnjoyCourseListName() {
		return enjoyCourseListName;
	}

	public void setEnjoyCourseListName(String enjoyCourseListName) {
		this.enjoyCourseListName = enjoyCourseListName;
	}
	
	

	public String getHotListName() {
		return hotListName;
	}

	public void setHotListName(String hotListName) {
		this.hotListName = hotListName;
	}

	public List<CourseInfo> getHotList() {
		return hotList;
	}

	public void setHotList(List<CourseInfo> hotList) {
		this.hotList = hotList;
	}

}
