/*
 * Mutable contact entry: uuid, username, trueName, logoPath, sex and firstLetter. Setters store
 * values as given, without checks. firstLetter is its own field and is not derived from trueName
 * or username, so it changes only through setFirstLetter and does not follow later changes to the
 * names.
 */
package hq88.learn.model;

public class SortModel {
	private String uuid;
	private String username;
	private String trueName;
	private String logoPath;
	private String sex;
	private String firstLetter;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
}
