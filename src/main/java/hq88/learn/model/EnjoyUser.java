/*
 * Bean pairing a user's true name with their user uuid; both are plain strings, stored with no
 * checks.
 */
package hq88.learn.model;

public class EnjoyUser {

	private String truename;

	private String userUuid;

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}
}
