/*
 * Generic wrapper for a typed list plus an objectType label.
 */
package hq88.learn.model;

import java.util.List;

public class BaseList<T> {
	private String objectType;
	private List<T> list;

	public String getObjectType() {
		return objectType;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	/**
	 * Returns 0 when no list has been set.
	 */
	public int getCount() {
		return list == null ? 0 : list.size();
	}
}
