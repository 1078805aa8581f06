/*
 * Plain holder for one video's numeric id, file path, size, title and duration.
 */
package hq88.learn.huanxin.charui.domain;

/**
 * 视频实体，记录了每一个视频的信息
 *
 */
public class VideoEntity {
	public int ID;
	public String filePath;	
	public int size;
	public String title;
	public int duration;

}
