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
		int m1 = -1;
		if (TextUtils.isEmpty(lhs.getName()) || TextUtils.isEmpty(rhs.getName())) {
			m1 = Boolean.compare(!TextUtils.isEmpty(lhs.getName()), !TextUtils.isEmpty(rhs.getName()));
			return m1;
		}
		// An empty first pinyin makes charAt(0) throw StringIndexOutOfBoundsException.
		int lhs_ascii = lhs.getFirstPinYin().toUpperCase().charAt(0);
		int rhs_ascii = rhs.getFirstPinYin().toUpperCase().charAt(0);

		// 65 to 90 is 'A' to 'Z'. An entry outside that range sorts before a letter, and the full pinyin
		// is compared when both are letters or both are not.
		if ((lhs_ascii < 65) || (lhs_ascii > 90)) {
			m1 = ((rhs_ascii < 65) || (rhs_ascii > 90)) ? lhs.getPinYin().compareTo(rhs.getPinYin()) : -1;
			return m1;
		} else {
			if ((rhs_ascii < 65) || (rhs_ascii > 90)) {
				m1 = 1;
				return m1;
			} else {
				m1 = lhs.getPinYin().compareTo(rhs.getPinYin());
				return m1;
			}
		}
	}

}
