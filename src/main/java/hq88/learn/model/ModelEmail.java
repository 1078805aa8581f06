/*
 * Time, sender, title and content of one mail, set only by the constructor and with no getters.
 */
package hq88.learn.model;

public class ModelEmail {
	private String time;
	private String sender;
	private String title;
	private String content;

	public ModelEmail(String time, String sender, String title, String content) {
		this.time = time;
		this.sender = sender;
		this.title = title;
		this.content = content;
	}
}
