/*
 * Read-only result with an int code, a list name and a list of ZhubaoCourseTypeItem entries.
 */
package hq88.learn.model;

import java.util.List;

public class ZhubaoCourseType {
	private int code;
	private String listName;
	private List<ZhubaoCourseTypeItem> list;

	public int getCode() {
		return code;
	}

	public String getListName() {
		return listName;
	}

	public List<ZhubaoCourseTypeItem> getList() {
		return list;
	}
}
