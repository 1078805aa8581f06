/*
 * Province-list reply with a status code and ModelProvinceInfo entries.
 */
package hq88.learn.model;

import java.util.List;

public class ModelGetProvinces {
	private int code;
	private List<ModelProvinceInfo> listProvince;

	public int getCode() {
		return code;
	}

	public List<ModelProvinceInfo> getListProvince() {
		return listProvince;
	}
}
