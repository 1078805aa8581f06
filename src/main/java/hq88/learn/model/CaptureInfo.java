/*
 * Bean for one chapter in CourseDetail's chapter list, holding its uuid, title, an int isCompany
 * flag and a cache state.
 */
package hq88.learn.model;

public class CaptureInfo {
	private String chapterUuid;
	private String chapterTitle;
	private int isCompany;
	/**
	 * The cache state starts at 0 on every new instance until setStateCache changes it.
	 */
	private int stateCache = 0;

	public String getChapterUuid() {
		return chapterUuid;
	}

	public void setChapterUuid(String chapterUuid) {
		this.chapterUuid = chapterUuid;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public int getIsCompany() {
		return isCompany;
	}

	public void setIsCompany(int isCompany) {
		this.isCompany = isCompany;
	}

	public int getStateCache() {
		return stateCache;
	}

	public void setStateCache(int stateCache) {
		this.stateCache = stateCache;
	}

}
