/*
 * Mutable record of one activity item: logo, name, content and creation time, all as strings with
 * plain getters and setters.
 */
package hq88.learn.model;

public class ModelDongTai {
	private String logo;
	private String truename;
	private String content;
	private String createTime;

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLogo() {
		return logo;
	}

	public String getTruename() {
		return truename;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}
}
