package hq88.learn.model;

/**
 * One plan entry: id, name, start and end times, and a finish flag, all as strings.
 */
public class ModelJiHuaList {
	private String uuid;
	private String name;
	private String startTime;
	private String endTime;
	private String isFinish;

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getIsFinish() {
		return isFinish;
	}
}
