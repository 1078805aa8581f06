/*
 * Read-only entry with a moodUuid, truename and logo, a mark, content and moodContent,
 * firstSmallPic and createTime, all strings. Each getter returns the stored value unchanged, or
 * null when it is unset.
 */
package hq88.learn.model;

public class UnReadMsgFriendCirclesItem {
	private String moodUuid;
	private String truename;
	private String logo;
	private String mark;
	private String content;
	private String moodContent;
	private String firstSmallPic;
	private String createTime;

	public String getTruename() {
		return truename;
	}

	public String getLogo() {
		return logo;
	}

	public String getMark() {
		return mark;
	}

	public String getContent() {
		return content;
	}

	public String getMoodContent() {
		return moodContent;
	}

	public String getFirstSmallPic() {
		return firstSmallPic;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getMoodUuid() {
		return moodUuid;
	}
}
