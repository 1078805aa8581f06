/*
 * One city choice: area id, name and a selection status kept as a string.
 */
package hq88.learn.model;

public class ModelCityInfo {
	private String areaUuid;
	private String areaSelectedStatu;
	private String areaName;

	public String getAreaUuid() {
		return areaUuid;
	}

	public String getAreaSelectedStatu() {
		return areaSelectedStatu;
	}

	public String getAreaName() {
		return areaName;
	}
}
