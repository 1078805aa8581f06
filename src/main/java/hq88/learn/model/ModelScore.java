/*
 * Wraps a single content string that is fixed at construction.
 */
package hq88.learn.model;

public class ModelScore {
	private String content;

	public ModelScore(String content) {
		this.content = content;
	}
}
