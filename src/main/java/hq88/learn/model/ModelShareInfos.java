/*
 * Read-only page of ModelShareInfo entries, carrying an int code and an int totalCount with the
 * list.
 */
package hq88.learn.model;

import java.util.List;

public class ModelShareInfos {
	private int code;
	private int totalCount;
	private List<ModelShareInfo> list;

	public int getCode() {
		return code;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<ModelShareInfo> getList() {
		return list;
	}
}
