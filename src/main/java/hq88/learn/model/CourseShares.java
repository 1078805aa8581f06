/*
 * Course-share reply with a status code, a total count and CourseShare entries.
 */
package hq88.learn.model;

import java.util.List;

public class CourseShares {
	private int code;
	private int totalCount;
	private List<CourseShare> list;

	public int getCode() {
		return code;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<CourseShare> getList() {
		return list;
	}
}
