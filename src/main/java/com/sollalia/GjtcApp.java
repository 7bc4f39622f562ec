/*
 * Application object that keeps the logged-in chat user name, password and an in-memory map of
 * contacts keyed by user name. It exposes itself through a static instance set in onCreate.
 * Screens read and change the contact map in place, and logout signs out of the chat SDK and
 * resets these fields.
 */
package com.sollalia;

import android.app.Application;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用：保存环信的登录用户、密码和内存中的联系人
 */
public class GjtcApp extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static GjtcApp instance;
	private String userName;
	private String password;
	private Map<String, User> contactList = new HashMap<String, User>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static GjtcApp getInstance() {
		return instance;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * 退出环信登录，清空内存中的用户和联系人
	 */
	public void logout(EMCallBack callBack) {
		EMChatManager.getInstance().logout();
		userName = null;
		password = null;
		// A new map is assigned rather than the old one cleared, so any screen still holding the
		// old map reference keeps the old contacts.
		contactList = new HashMap<String, User>();
		if (callBack != null) {
			// callBack may be null; only onSuccess is ever called here.
			callBack.onSuccess();
		}
	}
}
