/*
 * Read-only data for one person in an add-friend result: id, name, sex, avatar path and area, all
 * as strings.
 */
package hq88.learn.model;

public class AddFriendListModel {
	private String uuid;
	private String truename;
	private String sex;
	private String imagePath;
	private String areaName;

	public String getUuid() {
		return uuid;
	}

	public String getTruename() {
		return truename;
	}

	public String getSex() {
		return sex;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getAreaName() {
		return areaName;
	}
}
