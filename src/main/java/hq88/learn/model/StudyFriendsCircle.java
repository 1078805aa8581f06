/*
 * Read-only page of StudyFriendsCircleMood entries with an int code and a totalCount. It also
 * holds a truename, sex and logo at the page level rather than in each entry.
 */
package hq88.learn.model;

import java.util.List;

public class StudyFriendsCircle {
	private int code;
	private int totalCount;
	private String truename;
	private String sex;
	private String logo;
	private List<StudyFriendsCircleMood> list;

	public int getCode() {
		return code;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public String getTruename() {
		return truename;
	}

	public String getSex() {
		return sex;
	}

	public String getLogo() {
		return logo;
	}

	public List<StudyFriendsCircleMood> getList() {
		return list;
	}
}
