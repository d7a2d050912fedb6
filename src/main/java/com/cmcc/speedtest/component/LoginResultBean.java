/*
 * Holds one login result: status, user name, password, group ids and names, and the last login
 * time.
 */
package com.cmcc.speedtest.component;

/**
 * 登录结果
 */
public class LoginResultBean {
	private int status;
	private String user_name;
	private String pass_word;
	private String group_ids;
	private String group_names;
	/**
	 * Stored as a long; its unit is whatever the caller of setLastLoginTime uses.
	 */
	private long lastLoginTime;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setPass_word(String pass_word) {
		this.pass_word = pass_word;
	}

	public String getGroup_ids() {
		return group_ids;
	}

	public void setGroup_ids(String group_ids) {
		this.group_ids = group_ids;
	}

	public String getGroup_names() {
		return group_names;
	}

	public void setGroup_names(String group_names) {
		this.group_names = group_names;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
}
