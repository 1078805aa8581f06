/*
 * Read-only page of ModelRecodeInfo entries, with an int code and an int totalCount alongside the
 * list.
 */
package hq88.learn.model;

import java.util.List;

public class ModelRecodeInfos {
	private int code;
	private int totalCount;
	private List<ModelRecodeInfo> list;

	public int getCode() {
		return code;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<ModelRecodeInfo> getList() {
		return list;
	}
}
