/*
 * Course-list reply with an integer status code, a total count and a list of CourseInfo items.
 */
package hq88.learn.model;

import java.util.ArrayList;

public class CourseInfos {
	private int code;
	private int totalCount;
	private ArrayList<CourseInfo> list;

	public int getCode() {
		return code;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public ArrayList<CourseInfo> getList() {
		return list;
	}
}
