/*
 * One contact-friend entry holding an id, a display name and a username.
 */
package hq88.learn.model;

public class ContactFriendsItem {
	private String uuid;
	private String trueName;
	private String username;

	public String getUuid() {
		return uuid;
	}

	public String getTrueName() {
		return trueName;
	}

	public String getUsername() {
		return username;
	}
}
