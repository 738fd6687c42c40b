/*
 * Holds the user-info response: a status code, the login way, and a nested item with the avatar
 * address, real name and user name, all exposed through getters only.
 */
package com.brasatia.qiyiplus.bean;

/**
 * 用户信息返回（/qiyijia/user/info）
 */
public class UserInfo {

	private int code;
	/** 登录方式，"xzb" 为薪智宝登录 **/
	private String loginway;
	private UserInfoItem info;

	public int getCode() {
		return code;
	}

	public String getLoginway() {
		return loginway;
	}

	public UserInfoItem getInfo() {
		return info;
	}

	public static class UserInfoItem {
		/** 头像地址 **/
		private String headthumb;
		private String truename;
		private String username;

		public String getHeadthumb() {
			return headthumb;
		}

		public String getTruename() {
			return truename;
		}

		public String getUsername() {
			return username;
		}
	}
}
