/*
 * City-list reply with a status code and ModelCityInfo entries.
 */
package hq88.learn.model;

import java.util.List;

public class ModelCityInfos {
	private int code;
	private List<ModelCityInfo> city;

	public int getCode() {
		return code;
	}

	public List<ModelCityInfo> getCity() {
		return city;
	}
}
