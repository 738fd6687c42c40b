package com.brasatia.qiyifinance.utils;

import android.text.TextUtils;

import java.util.Comparator;

/*
 * 实现汉字按照拼音首字母进行排序 
 */
public class ContactPinYinComparator implements Comparator<ContactUtils.ContactInfo> {

	@Override
	public int compare(ContactUtils.ContactInfo lhs, ContactUtils.ContactInfo rhs) {

		return compareByPinYin(lhs, rhs);
	}

	private int compareByPinYin(ContactUtils.ContactInfo lhs, ContactUtils.ContactInfo rhs) {
		if (TextUtils.isEmpty(lhs.getName()) || TextUtils.isEmpty(rhs.getName())) {
			return Boolean.compare(!TextUtils.isEmpty(lhs.getName()), !TextUtils.isEmpty(rhs.getName()));
		}
		// An empty first pinyin makes charAt(0) throw StringIndexOutOfBoundsException.
		int lhs_ascii = lhs.getFirstPinYin().toUpperCase().charAt(0);
		int rhs_ascii = rhs.getFirstPinYin().toUpperCase().charAt(0);

		// 65 to 90 is 'A' to 'Z'. An entry outside that range sorts before a letter, and the full pinyin
		// is compared when both are letters or both are not.
		if ((lhs_ascii < 65) || (lhs_ascii > 90)) {
			return ((rhs_ascii < 65) || (rhs_ascii > 90)) ? lhs.getPinYin().compareTo(rhs.getPinYin()) : -1;
		} else {
			if ((rhs_ascii < 65) || (rhs_ascii > 90)) {
				return 1;
			} else {
				return lhs.getPinYin().compareTo(rhs.getPinYin());
			}
		}
	}

}
