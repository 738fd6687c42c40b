/*
 * Checks email syntax against one precompiled pattern; the input is trimmed first, and null
 * returns false.
 */
package com.brasatia.qiyifinance.utils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class ValidateUtils {

	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 是否为邮箱地址
	 */
	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}
}
