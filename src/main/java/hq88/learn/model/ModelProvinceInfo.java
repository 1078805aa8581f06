/*
 * Read-only holder of three strings for a parent entry: its uuid, its selected status and its
 * name.
 */
package hq88.learn.model;

public class ModelProvinceInfo {
	private String parentUuid;
	private String parentSelectedStatu;
	private String parentName;

	public String getParentUuid() {
		return parentUuid;
	}

	public String getParentSelectedStatu() {
		return parentSelectedStatu;
	}

	public String getParentName() {
		return parentName;
	}
}
