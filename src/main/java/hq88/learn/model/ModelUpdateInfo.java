/*
 * Read-only update result: an int code and message, low and high version strings, a download URL
 * and an int appVersionId. Fields stay 0 or null when nothing assigns them.
 */
package hq88.learn.model;

public class ModelUpdateInfo {
	private int code;
	private String message;
	private String lowVersion;
	private String highVersion;
	private String downloadUrl;
	private int appVersionId;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getLowVersion() {
		return lowVersion;
	}

	public String getHighVersion() {
		return highVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getAppVersionId() {
		return appVersionId;
	}
}
