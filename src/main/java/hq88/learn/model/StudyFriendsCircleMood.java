/*
 * Holds one entry: uuids, the author's truename, image path, content, creation time, source
 * address, and lists of MoodPictuer, EnjoyUser and MoodReply items. Most fields are read-only;
 * only the enjoy list can be replaced.
 */
package hq88.learn.model;

import java.util.List;

public class StudyFriendsCircleMood {
	private String uuid;
	private String userUuid;
	private String truename;
	private String imagePath;
	private String content;
	private String createTime;
	private String sourceAddress;
	private List<MoodPictuer> picList;
	private List<EnjoyUser> enjoyList;
	private List<MoodReply> commendList;
	/**
	 * Public flags kept beside the fetched fields. They start false and are written directly or,
	 * for the last two, through the setters below.
	 */
	public boolean isLove;
	public boolean isLongClicked;
	public boolean isShowAll;

	public String getUuid() {
		return uuid;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public String getTruename() {
		return truename;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getSourceAddress() {
		return sourceAddress;
	}

	public List<MoodPictuer> getPicList() {
		return picList;
	}

	public List<EnjoyUser> getEnjoyList() {
		return enjoyList;
	}

	public void setEnjoyList(List<EnjoyUser> enjoyList) {
		this.enjoyList = enjoyList;
	}

	public List<MoodReply> getCommendList() {
		return commendList;
	}

	public void setLongClicked(boolean isLongClicked) {
		this.isLongClicked = isLongClicked;
	}

	public void setShowAll(boolean isShowAll) {
		this.isShowAll = isShowAll;
	}
}
