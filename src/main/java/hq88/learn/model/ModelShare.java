/*
 * Groups a time, a title and a content string, all set once by the constructor.
 */
package hq88.learn.model;

public class ModelShare {
	private String time;
	private String title;
	private String content;

	public ModelShare(String time, String title, String content) {
		this.time = time;
		this.title = title;
		this.content = content;
	}
}
