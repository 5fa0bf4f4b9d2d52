/*
 * Holds the signed-in user's details as one plain object: names, login credentials, the session
 * id, uid, avatar, payments, company and a customer count, with accessors only.
 */
package com.cytalia.estate.bean;

/**
 * 登录的经纪人信息，SessionManager 保存在 SharedPreferences 里
 */
public class User {

	private String userName;
	private String passWord;
	/**
	 * Screens pass this value as the session_id parameter of their requests, read through
	 * SessionManager.getUserInfo().
	 */
	private String sessionId;
	private String uid;
	private String userAvatar;
	/**
	 * Payments is held as text, not as a number.
	 */
	private String payments;
	private String userCompany;
	private String loginName;
	/**
	 * An int that stays 0 until set.
	 */
	private int customerCount;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getPayments() {
		return payments;
	}

	public void setPayments(String payments) {
		this.payments = payments;
	}

	public String getUserCompany() {
		return userCompany;
	}

	public void setUserCompany(String userCompany) {
		this.userCompany = userCompany;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public int getCustomerCount() {
		return customerCount;
	}

	public void setCustomerCount(int customerCount) {
		this.customerCount = customerCount;
	}
}
