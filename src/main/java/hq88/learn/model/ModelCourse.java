/*
 * Bean for a course card holding an icon, name, play count and rating, all as strings.
 */
package hq88.learn.model;

public class ModelCourse {

	   //课程实体类 
	
	   
		private String icon;//课程图标
		private String course_name;//课程名称
		private String play_count;//播放次数
		private String rating_value;//评分
		
		/**
		 * Leaves every field null.
		 */
		public  ModelCourse(){
		}
		/**
		 * Sets the name, play count and rating but not the icon, which stays null until setIcon is
		 * called.
		 */
		public  ModelCourse( String course_name, String play_count, String rating_value){
			this.course_name=course_name;
			this.play_count=play_count;
			this.rating_value=rating_value;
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
		public String getRating_value() {
			return rating_value;
		}
		public void setRating_value(String rating_value) {
			this.rating_value = rating_value;
		}
		
		
	
}
