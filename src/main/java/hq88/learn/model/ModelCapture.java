/*
 * Pairs a title with an index. Both are set by the constructor and have no getters.
 */
package hq88.learn.model;

public class ModelCapture {
	private String title;
	private int index;

	public ModelCapture(String title, int index) {
		this.title = title;
		this.index = index;
	}
}
