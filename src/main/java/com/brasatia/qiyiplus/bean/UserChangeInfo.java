/*
 * Holds the avatar upload response: a status code, a message, and an Info with the new avatar
 * address and a state string.
 */
package com.brasatia.qiyiplus.bean;

/**
 * 上传头像返回（/qiyijia/user/addheadthumb）
 */
public class UserChangeInfo {

	private int code;
	private String msg;
	private Info info;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Info getInfo() {
		return info;
	}

	public static class Info {
		/** 头像地址 **/
		private String url;
		private String state;

		public String getUrl() {
			return url;
		}

		public String getState() {
			return state;
		}
	}
}
