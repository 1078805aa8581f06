/*
 * Read-only result pairing an int code with a message string.
 */
package hq88.learn.model;

public class UserRegister {
	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
