/*
 * Security-code reply with a status code, a message and a number string.
 */
package hq88.learn.model;

public class GetSecurityCode {
	private int code;
	private String message;
	private String number;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getNumber() {
		return number;
	}
}
