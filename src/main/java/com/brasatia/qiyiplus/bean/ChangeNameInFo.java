/*
 * Reads only the numeric code from the reply; it is 0 if the reply lacks it.
 */
package com.brasatia.qiyiplus.bean;

/**
 * 修改姓名返回（/app/user/edit）
 */
public class ChangeNameInFo {

	private int code;

	public int getCode() {
		return code;
	}
}
