/*
 * One comment on a course share.
 */
package hq88.learn.model;

public class CourseShareComment {
	/**
	 * shareUserUuid, imagePath and shareTime can be set but have no getters here, so only the
	 * username and content can be read back.
	 */
	private String shareUserUuid;
	private String username;
	private String imagePath;
	private String content;
	private String shareTime;

	public String getUsername() {
		return username;
	}

	public String getContent() {
		return content;
	}

	public void setShareUserUuid(String shareUserUuid) {
		this.shareUserUuid = shareUserUuid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setShareTime(String shareTime) {
		this.shareTime = shareTime;
	}
}
