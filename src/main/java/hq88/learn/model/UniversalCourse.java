/*
 * Read-only page of CourseInfo entries with an int code, a list name and an int totalPages
 * alongside the list.
 */
package hq88.learn.model;

import java.util.List;

public class UniversalCourse {
	private int code;
	private String listName;
	private int totalPages;
	private List<CourseInfo> list;

	public int getCode() {
		return code;
	}

	public String getListName() {
		return listName;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public List<CourseInfo> getList() {
		return list;
	}
}
