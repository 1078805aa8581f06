/*
 * Read-only full mail reply: status code, title, sender's id, name and display name, send time and
 * content.
 */
package hq88.learn.model;

public class ModelEmailInfoDetail {
	private int code;
	private String title;
	private String sendUuid;
	private String sendName;
	private String sendTrueName;
	private String sendTime;
	private String content;

	public int getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public String getSendUuid() {
		return sendUuid;
	}

	public String getSendName() {
		return sendName;
	}

	public String getSendTrueName() {
		return sendTrueName;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getContent() {
		return content;
	}
}
