/*
 * Read-only entry with uuid, truename, sex, logo, company name, persionalTotaltime and sortValue,
 * all strings. Any numeric comparison of sortValue or persionalTotaltime needs parsing first.
 */
package hq88.learn.model;

public class StudyKingItem {
	private String uuid;
	private String truename;
	private String sex;
	private String logo;
	private String companyName;
	private String persionalTotaltime;
	private String sortValue;

	public String getUuid() {
		return uuid;
	}

	public String getTruename() {
		return truename;
	}

	public String getSex() {
		return sex;
	}

	public String getLogo() {
		return logo;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getPersionalTotaltime() {
		return persionalTotaltime;
	}

	public String getSortValue() {
		return sortValue;
	}
}
