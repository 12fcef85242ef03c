/*
 * The int message set in the constructor cannot change afterwards and is compared with
 * MSG_USER_LOGIN or MSG_USER_LOGOUT. The user, login source and source map are optional extras set
 * through setters, and they stay null until set.
 */
package com.uc.vmlite.entity.event;

import com.uc.vmlite.entity.User;

import java.util.Map;

/**
 * 用户登录或登出时发送这个消息
 *
 */

public class UserEvent implements BaseEvent {

	public final static int MSG_USER_LOGIN = 1;
	public final static int MSG_USER_LOGOUT = 2;

	public UserEvent(int userMsg) {
		mUserMsg = userMsg;
	}

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		this.mUser = user;
	}

	public int getUserMsg() {
		return mUserMsg;
	}


	public String getLoginFrom() {
		return mLoginFrom;
	}

	public void setLoginFrom(String loginFrom) {
		this.mLoginFrom = loginFrom;
	}

	public Map<String,Object> getFromMap() {
		return mFromMap;
	}

	public void setFromMap(Map<String,Object> map) {
		this.mFromMap = map;
	}

	private User mUser;
	private int mUserMsg;
	private String mLoginFrom;
	/**
	 * The setter stores the caller's map reference as given.
	 */
	private Map<String,Object> mFromMap;



}
