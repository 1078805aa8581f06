/*
 * Serializable bean for a contact. The uuid, username and true name are all set by the constructor
 * and can be changed afterwards through setters.
 */
package hq88.learn.model;

import java.io.Serializable;

//联系人
public class ModelContact implements Serializable{

	//serialVersionUID适用于Java的序列化机制。
	private static final long serialVersionUID = 1L;
	private String contactUuid; //联系人uuid
	private String userName; //我的用户名
	private String trueName; //我的真名
	
	//ModelContact的构造函数
	public ModelContact(String uuid, String username, String truename){
		// Arguments are taken in the order uuid, username, true name. Since all three are strings,
		// swapping two of them compiles and stores them in the wrong fields.
		contactUuid = uuid;
		userName = username;
		trueName = truename;
	}
	
	//该Model的如下几个函数都是getter与setter方法
	public String getTrueName(){
		return trueName;
	}
	
	public void setTrueName(String trueName){
		this.trueName = trueName;
	}
	
	public String getContactUuid() {
		return contactUuid;
	}

	public void setContactUuid(String contactUuid) {
		this.contactUuid = contactUuid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
