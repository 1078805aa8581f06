/*
 * Read-only result holding an int code, a message and a double score.
 */
package hq88.learn.model;

public class ModelRatingInfo {
	private int code;
	private String message;
	private double score;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public double getScore() {
		return score;
	}
}
