/*
 * Read-only holder of a single code, kept as a string.
 */
package hq88.learn.model;

public class ModelResult {
	private String code;

	public String getCode() {
		return code;
	}
}
