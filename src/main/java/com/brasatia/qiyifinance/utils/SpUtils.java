/*
 * Reads and writes typed values in one private SharedPreferences file, qyc_app_data, choosing the
 * getter or setter from the runtime type of the value or default passed in. Every write goes
 * through CompatApplier, which calls Editor.apply by reflection when it exists and falls back to
 * commit.
 */
package com.brasatia.qiyifinance.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * SP存储数据工具类
 */
public class SpUtils {
	
	/**
	 * 保存在手机里面的文件名
	 */
	private static final String FILE_NAME = "qyc_app_data";

	/**
	 * 保存数据方法
	 * */
	@SuppressWarnings("rawtypes")
	public static void put(Context context, String key, Object object) {
		// A null context makes put a silent no-op, while the other methods use context directly.
		if (context == null) return;
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Any other type is stored as its toString text, so reading it back needs a String
			// default; a null object throws NullPointerException here.
			editor.putString(key, object.toString());
		}

		CompatApplier.apply(editor);
	}

	/**
	 * 获取保存的数据
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

		// The default's type selects the getter, so it must match the stored type, or
		// SharedPreferences throws ClassCastException. For example, get(ctx, "account_book_id",
		// "0") reads a String.
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}

		// A null default, or one of any other type, returns null without reading.
		return null;
	}

	/**
	 * 移除某个key值已经对应的值
	 */
	public static void remove(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		CompatApplier.apply(editor);
	}

	/**
	 * 清除所有数据
	 */
	public static void clear(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		CompatApplier.apply(editor);
	}

	/**
	 * 查询某个key是否存在
	 */
	public static boolean contains(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.contains(key);
	}

	/**
	 * 返回所有的键值对
	 */
	public static Map<String, ?> getAll(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getAll();
	}

	/**
	 * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
	 */
	private static class CompatApplier {

		private static final Method applyMethod;
		static {
			// The lookup runs once, when CompatApplier is first used, and the result is kept for
			// every later write.
			applyMethod = lookupApplyMethod();
		}

		private static Method lookupApplyMethod() {
			try {
				Class<SharedPreferences.Editor> clz = SharedPreferences.Editor.class;
				return clz.getMethod("apply");
			} catch (NoSuchMethodException e) {
				// ignore
			}
			return null;
		}

		public static void apply(SharedPreferences.Editor editor) {
			try {
				if (applyMethod != null) {
					// apply updates memory at once and writes to disk in the background; any
					// reflection failure drops through to commit, which writes synchronously.
					applyMethod.invoke(editor);
					return;
				}
				// fall through
			} catch (IllegalArgumentException e) {
				// ignore
			} catch (IllegalAccessException e) {
				// ignore
			} catch (InvocationTargetException e) {
				// ignore
			}
			editor.commit();
		}
	}

}
