/*
 * Read-only user record: an int code and a message; uuid, ticket, username, truename, sign and
 * imagePath strings; isManage and userType as ints; and open time, expiry time and infoIsComplete
 * as strings. Nothing in the class assigns the fields, so each stays 0 or null until it is filled
 * from outside.
 */
package hq88.learn.model;

public class UserInfo {
	private int code;
	private String message;
	private String uuid;
	private String ticket;
	private String username;
	private String truename;
	private String sign;
	private String imagePath;
	private int isManage;
	private int userType;
	private String userOpenTime;
	private String userExpiredTime;
	private String infoIsComplete;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getUuid() {
		return uuid;
	}

	public String getTicket() {
		return ticket;
	}

	public String getUsername() {
		return username;
	}

	public String getTruename() {
		return truename;
	}

	public String getSign() {
		return sign;
	}

	public String getImagePath() {
		return imagePath;
	}

	public int getIsManage() {
		return isManage;
	}

	public int getUserType() {
		return userType;
	}

	public String getUserOpenTime() {
		return userOpenTime;
	}

	public String getUserExpiredTime() {
		return userExpiredTime;
	}

	public String getInfoIsComplete() {
		return infoIsComplete;
	}
}
