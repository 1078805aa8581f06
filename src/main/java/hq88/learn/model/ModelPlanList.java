/*
 * Read-only holder for a plan result: an int code, the plan name, start and end times,
 * description, timeOut and totalCount kept as strings, and a list of ModelPlanItem entries.
 */
package hq88.learn.model;

import java.util.List;

public class ModelPlanList {
	private int code;
	private String planName;
	private String startTime;
	private String endTime;
	private String description;
	private String timeOut;
	private String totalCount;
	private List<ModelPlanItem> list;

	public int getCode() {
		return code;
	}

	public String getPlanName() {
		return planName;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getDescription() {
		return description;
	}

	public String getTimeOut() {
		return timeOut;
	}

	public String getTotalCount() {
		return totalCount;
	}

	/**
	 * Returns the held list itself, or null when the field was never set.
	 */
	public List<ModelPlanItem> getList() {
		return list;
	}
}
