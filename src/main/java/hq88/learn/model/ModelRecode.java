/*
 * Carries one play-history entry for display: course name, play count and play time, all kept as
 * strings, plus an icon path. The three-argument constructor leaves icon null, so it has to be set
 * through setIcon; the empty constructor leaves every field null.
 */
package hq88.learn.model;

public class ModelRecode {
	private String  icon ;//课程图片路径
	private String course_name;//课程题目
	private String play_count;//播放次数
	private String play_time;//	播放时间  以天为单位
	public ModelRecode() {
		super();
	}
	public ModelRecode( String course_name,
			String play_count, String play_time) {
		super();
		this.course_name = course_name;
		this.play_count = play_count;
		this.play_time = play_time;
	}
	
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getCourse_name() {
		return course_name;
	}
	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
	public String getPlay_count() {
		return play_count;
	}
	public void setPlay_count(String play_count) {
		this.play_count = play_count;
	}
	public String getPlay_time() {
		return play_time;
	}
	public void setPlay_time(String play_time) {
		this.play_time = play_time;
	}
	
	
	
}
