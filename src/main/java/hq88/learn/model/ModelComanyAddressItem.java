/*
 * Bean for one entry in the company address book. It holds the DUuuid and DUname values, sex,
 * username, image path, job name and an isUser flag, all as strings.
 */
package hq88.learn.model;

//企业通讯录
public class ModelComanyAddressItem {
	private String DUuuid;
	private String sex;
	private String username;
	private String DUname;
	private String imagePath;
	private String jobName;
	private String isUser;
	
	public String getDUuuid() {
		return DUuuid;
	}
	/**
	 * The DU setters assign without this, because their parameter names differ in case from the
	 * fields.
	 */
	public void setDUuuid(String dUuuid) {
		DUuuid = dUuuid;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getDUname() {
		return DUname;
	}
	public void setDUname(String dUname) {
		DUname = dUname;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getJobName() {
		return jobName;
	}
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	public String getIsUser() {
		return isUser;
	}
	public void setIsUser(String isUser) {
		this.isUser = isUser;
	}
}
