/*
 * Holds ContactInfo, a record of name, first pinyin and full pinyin with getters only, so no code
 * here sets them.
 */
package com.brasatia.qiyifinance.utils;

/**
 * 联系人工具类（ContactPinYinComparator 使用）
 */
public class ContactUtils {

	public static class ContactInfo {
		private String name;
		private String firstPinYin;
		private String pinYin;

		public String getName() {
			return name;
		}

		public String getFirstPinYin() {
			return firstPinYin;
		}

		public String getPinYin() {
			return pinYin;
		}
	}
}
