package hq88.learn.model;

public class ModelProvinceInfo {
	private String parentUuid;
	private String parentSelectedStatu;

	public String getParentUuid() {
		return parentUuid;
	}

	public String getParentSelectedStatu() {
		return parentSelectedStatu;
	}
}
