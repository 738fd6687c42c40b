/*
 * Builds absolute URLs by joining a path onto one of two fixed hosts, with no encoding or
 * separator checks.
 */
package com.brasatia.qiyiplus.b;

public class UrlBuilder {
	public static String requestUrl(String stringUrl) {
		return "https://api.lender.example" + stringUrl;
	}

	public static String webHostUrl(String stringUrl) {
		return "https://user.lender.example" + stringUrl;
	}
}
