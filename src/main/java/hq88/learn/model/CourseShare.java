/*
 * One shared post on a course: its id, the author's id, name and avatar, the content and time, the
 * support count, the current user's support flag, and its comments.
 */
package hq88.learn.model;

import java.util.List;

public class CourseShare {
	private String shareUuid;
	private String shareUserUuid;
	private String username;
	private String imagePath;
	private String content;
	private String shareTime;
	/**
	 * supportNum and isSupport are the only fields with setters, so they can be changed in place
	 * without reloading the post.
	 */
	private String supportNum;
	private String isSupport;
	/**
	 * The comments on this post, as CourseShareComment items.
	 */
	private List<CourseShareComment> commendList;

	public String getShareUuid() {
		return shareUuid;
	}

	public String getShareUserUuid() {
		return shareUserUuid;
	}

	public String getUsername() {
		return username;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getContent() {
		return content;
	}

	public String getShareTime() {
		return shareTime;
	}

	public String getSupportNum() {
		return supportNum;
	}

	public void setSupportNum(String supportNum) {
		this.supportNum = supportNum;
	}

	public String getIsSupport() {
		return isSupport;
	}

	public void setIsSupport(String isSupport) {
		this.isSupport = isSupport;
	}

	public List<CourseShareComment> getCommendList() {
		return commendList;
	}
}
