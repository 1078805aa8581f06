/*
 * Address-book reply for one department: status code, department name and ModelComanyAddressItem
 * entries.
 */
package hq88.learn.model;

import java.util.List;

public class ModelComanyAddress {
	private int code;
	private String departmentName;
	private List<ModelComanyAddressItem> list;

	public int getCode() {
		return code;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public List<ModelComanyAddressItem> getList() {
		return list;
	}
}
