/*
 * Read-only company details returned with a status code and message: company, principal, college,
 * prexy, username and mobile.
 */
package hq88.learn.model;

public class CompanyInfo {
	/**
	 * The class never sets any of its fields, so they are filled only from outside.
	 */
	private int code;
	private String message;
	private String companyName;
	private String principal;
	private String collegeName;
	private String prexy;
	private String username;
	private String mobile;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getPrincipal() {
		return principal;
	}

	public String getCollegeName() {
		return collegeName;
	}

	public String getPrexy() {
		return prexy;
	}

	public String getUsername() {
		return username;
	}

	public String getMobile() {
		return mobile;
	}
}
