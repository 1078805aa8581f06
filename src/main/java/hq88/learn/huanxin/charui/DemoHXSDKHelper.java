/*
 * Keeps the chat account id and password in the default SharedPreferences, logs back in from them
 * at startup, and holds the contact map in memory. The constructor records the newest instance in
 * a static field that getInstance returns. onInit must run before any id or password accessor,
 * because they all read pref. logout ends the chat session and clears the password and the
 * contacts.
 */
package hq88.learn.huanxin.charui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import hq88.learn.huanxin.charui.domain.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 环信帮助类：保存环信账号和密码，保存通讯录，退出登录
 */
public class DemoHXSDKHelper {

	private static final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";

	/**
	 * Set by the constructor, so getInstance returns null until an instance has been built and
	 * returns the most recently built one after that.
	 */
	private static DemoHXSDKHelper instance;

	private SharedPreferences pref;
	private Map<String, User> contactList;

	public DemoHXSDKHelper() {
		instance = this;
	}

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	/**
	 * 初始化；已保存账号和密码时重新登录聊天服务
	 */
	public void onInit(Context context) {
		// The preferences are loaded here, and before this call getHXId and getPassword throw
		// NullPointerException on the null pref.
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		if (isLogined()) {
			// Logs in again with the saved credentials and no callback, so the result of the login
			// is not reported.
			EMChatManager.getInstance().login(getHXId(), getPassword(), null);
		}
	}

	/**
	 * 是否已登录过（保存了环信账号和密码）
	 */
	public boolean isLogined() {
		return getHXId() != null && getPassword() != null;
	}

	public Map<String, User> getContactList() {
		// Created on first use, so callers never get null, even right after logout.
		if (contactList == null) {
			contactList = new HashMap<String, User>();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public String getHXId() {
		return pref.getString(PREF_USERNAME, null);
	}

	public void setHXId(String hxId) {
		// commit writes to disk before returning, and passing null removes the key.
		pref.edit().putString(PREF_USERNAME, hxId).commit();
	}

	public String getPassword() {
		return pref.getString(PREF_PWD, null);
	}

	public void setPassword(String password) {
		pref.edit().putString(PREF_PWD, password).commit();
	}

	/**
	 * 退出环信登录：清除密码和通讯录
	 */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		// Only the password is cleared, so the saved id stays and isLogined returns false
		// afterwards.
		setPassword(null);
		contactList = null;
		if (callback != null) {
			// onSuccess is called as soon as logout returns and never reports an error.
			callback.onSuccess();
		}
	}
}
