/*
 * Company name and content, set only by the constructor and never read back here.
 */
package hq88.learn.model;

public class ModelCourseShare {
	private String companyName;
	private String content;

	public ModelCourseShare(String companyName, String content) {
		this.companyName = companyName;
		this.content = content;
	}
}
