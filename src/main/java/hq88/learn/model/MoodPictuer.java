/*
 * Read-only picture entry: small and big picture paths, plus width and height kept as strings
 * rather than numbers.
 */
package hq88.learn.model;

public class MoodPictuer {
	private String smallPicPath;
	private String bigPicPath;
	private String picWidth;
	private String picHeight;

	public String getSmallPicPath() {
		return smallPicPath;
	}

	public String getBigPicPath() {
		return bigPicPath;
	}

	public String getPicWidth() {
		return picWidth;
	}

	public String getPicHeight() {
		return picHeight;
	}
}
