/*
 * Bean holding a response code and six separate lists of CollegeCourseTypeItem, one per category
 * group: system, enterprise, custom, capacity, industry and zb. Each list has its own getter and
 * setter, and the class never creates a list itself, so any list that is never set stays null.
 */
package hq88.learn.model;

import java.util.List;

//课程类别
public class CollegeCourseType {
	/**
	 * code reads 0 when it is never set.
	 */
	private int code;
	private List<CollegeCourseTypeItem> systemPostTypeList;
	private List<CollegeCourseTypeItem> enterprisePostTypeList;
	private List<CollegeCourseTypeItem> customPostTypeList;
	private List<CollegeCourseTypeItem> capacityPostTypeList;
	private List<CollegeCourseTypeItem> industryPostTypeList;
	private List<CollegeCourseTypeItem> zbCourseTypeList;

	/**
	 * Getters return the stored list itself, so changes made through the returned list show in
	 * this object.
	 */
	public List<CollegeCourseTypeItem> getZbCourseTypeList() {
		return zbCourseTypeList;
	}

	/**
	 * Setters keep the caller's list reference as given, with no copy and no null check.
	 */
	public void setZbCourseTypeList(
			List<CollegeCourseTypeItem> zbCourseTypeList) {
		this.zbCourseTypeList = zbCourseTypeList;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<CollegeCourseTypeItem> getSystemPostTypeList() {
		return systemPostTypeList;
	}

	public void setSystemPostTypeList(
			List<CollegeCourseTypeItem> systemPostTypeList) {
		this.systemPostTypeList = systemPostTypeList;
	}

	public List<CollegeCourseTypeItem> getCustomPostTypeList() {
		return customPostTypeList;
	}

	public void setCustomPostTypeList(
			List<CollegeCourseTypeItem> customPostTypeList) {
		this.customPostTypeList = customPostTypeList;
	}

	public List<CollegeCourseTypeItem> getCapacityPostTypeList() {
		return capacityPostTypeList;
	}
	public void setCapacityPostTypeList(
			List<CollegeCourseTypeItem> capacityPostTypeList) {
		this.capacityPostTypeList = capacityPostTypeList;
	}

	public List<CollegeCourseTypeItem> getIndustryPostTypeList() {
		return industryPostTypeList;
	}

	public void setIndustryPostTypeList(
			List<CollegeCourseTypeItem> industryPostTypeList) {
		this.industryPostTypeList = industryPostTypeList;
	}

	public List<CollegeCourseTypeItem> getEnterprisePostTypeList() {
		return enterprisePostTypeList;
	}

	public void setEnterprisePostTypeList(
			List<CollegeCourseTypeItem> enterprisePostTypeList) {
		this.enterprisePostTypeList = enterprisePostTypeList;
	}

	
	
	
}
