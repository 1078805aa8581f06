/*
 * Wraps a single path string that is fixed at construction.
 */
package hq88.learn.model;

public class VideoInfo {
	private String path;

	public VideoInfo(String path) {
		this.path = path;
	}
}
