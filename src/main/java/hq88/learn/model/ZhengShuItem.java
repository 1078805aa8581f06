/*
 * Read-only entry with uuid, name, type, totalCredits and completedCredits, all strings, so any
 * credit arithmetic needs parsing first.
 */
package hq88.learn.model;

public class ZhengShuItem {
	private String uuid;
	private String name;
	private String type;
	private String totalCredits;
	private String completedCredits;

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getTotalCredits() {
		return totalCredits;
	}

	public String getCompletedCredits() {
		return completedCredits;
	}
}
