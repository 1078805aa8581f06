/*
 * Read-only user entry: uuid, username, trueName, sex, logo and signature, all strings. With no
 * setters or constructor, the fields can be filled only from outside the class, such as by
 * reflection.
 */
package hq88.learn.model;

public class QyServiceModelItem {
	private String uuid;
	private String username;
	private String trueName;
	private String sex;
	private String logo;
	private String signature;

	public String getUuid() {
		return uuid;
	}

	public String getUsername() {
		return username;
	}

	public String getTrueName() {
		return trueName;
	}

	public String getSex() {
		return sex;
	}

	public String getLogo() {
		return logo;
	}

	public String getSignature() {
		return signature;
	}
}
