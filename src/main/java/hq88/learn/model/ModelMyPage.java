package hq88.learn.model;

/**
 * Read-only profile page data: name, sex, age, city, sign, signature, logo, mobile, counts, score,
 * credit and a clicked flag.
 */
public class ModelMyPage {
	/**
	 * Unlike most replies here, the status code is a String rather than an int.
	 */
	private String code;
	private String trueName;
	private String sex;
	private String age;
	private String city;
	private String constellation;
	private String signature;
	private String logo;
	private String mobile;
	private String supportNum;
	private String friendNum;
	private String score;
	private String credit;
	/**
	 * The clicked state is a string, like the counts above it, so callers compare text instead of
	 * booleans or numbers.
	 */
	private String isClicked;

	public String getCode() {
		return code;
	}

	public String getTrueName() {
		return trueName;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getCity() {
		return city;
	}

	public String getConstellation() {
		return constellation;
	}

	public String getSignature() {
		return signature;
	}

	public String getLogo() {
		return logo;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSupportNum() {
		return supportNum;
	}

	public String getFriendNum() {
		return friendNum;
	}

	public String getScore() {
		return score;
	}

	public String getCredit() {
		return credit;
	}

	public String getIsClicked() {
		return isClicked;
	}
}
