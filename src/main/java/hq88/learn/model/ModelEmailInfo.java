package hq88.learn.model;

import java.io.Serializable;

/**
 * Serializable summary of one mail: id, read flag, title, sender name and send time.
 */
public class ModelEmailInfo implements Serializable {
	/**
	 * Fixed at 1 so that saved or passed copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String mialUuid;
	/**
	 * The read state is an int and the only field with a setter, so it can be changed locally
	 * after the mail is opened.
	 */
	private int isread;
	private String title;
	private String sendTrueName;
	private String sendTime;

	public String getMialUuid() {
		return mialUuid;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public String getTitle() {
		return title;
	}

	public String getSendTrueName() {
		return sendTrueName;
	}

	public String getSendTime() {
		return sendTime;
	}
}
