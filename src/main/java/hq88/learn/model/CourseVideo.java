/*
 * Bean for a video response: a result code, the video path stored in vedioPath, and a begin time
 * kept as text.
 */
package hq88.learn.model;

public class CourseVideo {
	private int code;
	private String vedioPath;
	private String beginTime;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getVedioPath() {
		return vedioPath;
	}

	public void setVedioPath(String vedioPath) {
		this.vedioPath = vedioPath;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	
	
}
