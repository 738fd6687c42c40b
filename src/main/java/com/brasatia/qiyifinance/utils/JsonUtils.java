/*
 * Wraps one shared Gson instance for parsing and writing, and returns null rather than throwing
 * when the input is blank or cannot be parsed.
 */
package com.brasatia.qiyifinance.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Json工具类（Gson）
 */
public class JsonUtils {

	private static final Gson gson = new Gson();

	public static Gson getGson() {
		return gson;
	}

	/**
	 * json → 实体，json为空或无法解析时返回null
	 */
	public static <T> T getModle(String json, Class<T> clazz) {
		// isStringNull trims first, so whitespace-only json also yields null.
		if (isStringNull(json)) {
			return null;
		}
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 取json对象中key的值：对象/数组返回其json文本，字符串等返回其值；没有或无法解析时返回null
	 */
	public static String getString(String json, String key) {
		if (isStringNull(json)) {
			return null;
		}
		try {
			JsonElement root = JsonParser.parseString(json);
			// A root that is an array or a primitive has no keys, so it yields null.
			if (!root.isJsonObject()) {
				return null;
			}
			JsonObject object = root.getAsJsonObject();
			JsonElement value = object.get(key);
			if (value == null || value.isJsonNull()) {
				return null;
			}
			// A primitive gives its raw text: the number 5 yields "5", and a string comes back
			// without quotes. Objects and arrays give their JSON text.
			if (value.isJsonPrimitive()) {
				return value.getAsString();
			}
			return value.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 实体 → json
	 */
	public static String getStringForObject(Object object) {
		return gson.toJson(object);
	}

	/**
	 * 字符串为null或空
	 */
	public static boolean isStringNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 字符串为空时返回默认值
	 */
	public static String getContext(String value, String dflt) {
		// Blank includes whitespace only, so "  " falls back to dflt.
		return isStringNull(value) ? dflt : value;
	}
}
