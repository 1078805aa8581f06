/*
 * Read-only result with an int code, a certificate uuid and name, type and btnType, credit totals
 * and a totalCount, plus an ArrayList of ZhengShuCourseItemModel entries.
 */
package hq88.learn.model;

import java.util.ArrayList;

public class ZhengShuCourseModel {
	private int code;
	private String certificateUuid;
	private String certificateName;
	private String type;
	private String btnType;
	/**
	 * Credits and totalCount are strings, so comparing completed credits against total credits
	 * needs parsing by the caller.
	 */
	private String totalCredits;
	private String completedCredits;
	private String totalCount;
	private ArrayList<ZhengShuCourseItemModel> list;

	public int getCode() {
		return code;
	}

	public String getCertificateUuid() {
		return certificateUuid;
	}

	public String getCertificateName() {
		return certificateName;
	}

	public String getType() {
		return type;
	}

	public String getBtnType() {
		return btnType;
	}

	public String getTotalCredits() {
		return totalCredits;
	}

	public String getCompletedCredits() {
		return completedCredits;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public ArrayList<ZhengShuCourseItemModel> getList() {
		return list;
	}
}
