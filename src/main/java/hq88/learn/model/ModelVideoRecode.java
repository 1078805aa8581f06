/*
 * Records how far one video of a course has been played: the course and video uuids, a numeric
 * record id and the play time as an int. There is no constructor with arguments, so the ints stay
 * 0 until they are set.
 */
package hq88.learn.model;

public class ModelVideoRecode {
	private String courseUuid;     //所属课程uuid
	private String videoUuid;      //视频uuid
	private int videoRecodeId;
	private int playTime; // 播放时间
	public String getCourseUuid() {
		return courseUuid;
	}
	public void setCourseUuid(String courseUuid) {
		this.courseUuid = courseUuid;
	}
	public String getVideoUuid() {
		return videoUuid;
	}
	public void setVideoUuid(String videoUuid) {
		this.videoUuid = videoUuid;
	}
	public int getVideoRecodeId() {
		return videoRecodeId;
	}
	public void setVideoRecodeId(int videoRecodeId) {
		this.videoRecodeId = videoRecodeId;
	}
	public int getPlayTime() {
		return playTime;
	}
	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}
	
}
