/*
 * Holds the state of one chapter download as plain mutable fields: the chapter title and uuid, the
 * remote and local paths, the total and received byte counts, a transfer state code, a downloaded
 * flag code and a local course image path. The constructor fills every field at once, and the
 * setters change them one at a time. No method checks or links the values, so callers keep the
 * progress, the size and both state codes consistent.
 */
package hq88.learn.model;

/**
 * 下载课程的模型 类
 *  章节名字
 *  章节uuid
 *  网络地址
 *  总长度
 *  进度
 *  状态
 *  本地文件保存地址
 *  0 等待下载1 下载中 2 暂停 3完成
 */

public class ModelCourseDownloadMsg {
	private  String chapterTitle;
	private  String chapterUuid;
	private   String downPath;
	private   long totalSize; // 下载的总大小
	/**
	 * Received byte count; nothing here bounds it by totalSize or changes isDownloading when the
	 * two become equal.
	 */
	private   long progressSize;
	private   String savePath ;// 下载文件的保存路径
	private  int isDownloading ;// 0 等待下载1 下载中 2 暂停 3完成
	private int downlondState;//  0 未下载  1 已经下载 
	private String courseImagePath ;// 下载下来的课程图片路径
	/**
	 * downlondState is the third argument, placed before downPath, even though its field is
	 * declared after isDownloading; callers must follow this parameter order, not the field order.
	 */
	public ModelCourseDownloadMsg(String chapterTitle, String chapterUuid,
			int downlondState,String downPath, long totalSize,
			long progressSize, String savePath, int isDownloading,String courseImagePath) {
		super();
		this.chapterTitle = chapterTitle;
		this.chapterUuid = chapterUuid;
		this.downPath = downPath;
		this.totalSize = totalSize;
		this.progressSize = progressSize;
		this.savePath = savePath;
		this.isDownloading = isDownloading;
		this.downlondState  = downlondState ; 
		this.courseImagePath = courseImagePath ;
	}
	public String getChapterTitle() {
		return chapterTitle;
	}
	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}
	public String getChapterUuid() {
		return chapterUuid;
	}
	public void setChapterUuid(String chapterUuid) {
		this.chapterUuid = chapterUuid;
	}
	public String getDownPath() {
		return downPath;
	}
	public void setDownPath(String downPath) {
		this.downPath = downPath;
	}
	public long getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	public long getProgressSize() {
		return progressSize;
	}
	public void setProgressSize(long progressSize) {
		this.progressSize = progressSize;
	}
	public int getDownlondState() {
		return downlondState;
	}
	public void setDownlondState(int downlondState) {
		this.downlondState = downlondState;
	}
	public String getSavePath() {
		return savePath;
	}
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	public int getIsDownloading() {
		return isDownloading;
	}
	public void setIsDownloading(int isDownloading) {
		this.isDownloading = isDownloading;
	}
	public String getCourseImagePath() {
		return courseImagePath;
	}
	public void setCourseImagePath(String courseImagePath) {
		this.courseImagePath = courseImagePath;
	}
	
	
}
