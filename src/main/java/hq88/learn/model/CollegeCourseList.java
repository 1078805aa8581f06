/*
 * Course-list reply holding a status code, a total count kept as a string, and CourseInfoCollege
 * entries.
 */
package hq88.learn.model;

import java.util.List;

public class CollegeCourseList {
	private int code;
	private String totalCount;
	private List<CourseInfoCollege> list;

	public int getCode() {
		return code;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public List<CourseInfoCollege> getList() {
		return list;
	}
}
