/*
 * The reply code is an int, while the unread count is text that must be parsed before arithmetic.
 */
package com.brasatia.qiyiplus.bean;

/**
 * 未读消息数返回（/qiyijia/message/unreadnum）
 */
public class CreaditInfo {

	private int code;
	/** 未读消息数 **/
	private String unreadnum;

	public int getCode() {
		return code;
	}

	public String getUnreadnum() {
		return unreadnum;
	}
}
