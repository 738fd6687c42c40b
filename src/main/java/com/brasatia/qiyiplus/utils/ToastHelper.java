/*
 * Shows short or long toasts from text or from a string resource id. The last toast is kept in one
 * static field, so each new message cancels the one still on screen instead of queuing behind it.
 */
package com.brasatia.qiyiplus.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

	private static Toast toast = null; // 设置全局变量,用于保存Toast对象

	/**
	 * 方法：启动短时间的Toast
	 *
	 * @param msg 需要显示的字符串
	 * @return 无
	 */
	public static void startShortToast(String msg, Context mContext) {
		// The first call only creates the toast; later calls cancel the previous one before making
		// the new one.
		if (toast == null) {
			toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		} else {
			toast.cancel();
			toast = null;
			toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	/**
	 * 方法：启动短时间的Toast
	 *
	 * @param msg 需要显示的字符串ID
	 * @return 无
	 */
	public static void startShortToast(int msg, Context mContext) {
		if (toast == null) {
			toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		} else {
			toast.cancel();
			toast = null;
			toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	/**
	 * 方法：启动长时间的Toast
	 *
	 * @param msg 需要显示的字符串
	 * @return 无
	 */
	public static void startLongToast(String msg, Context mContext) {
		if (toast == null) {
			toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		} else {
			toast.cancel();
			toast = null;
			toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		}
		toast.show();
	}

	/**
	 * 方法：启动长时间的Toast
	 *
	 * @param msg 需要显示的字符串ID
	 * @return 无
	 */
	public static void startLongToast(int msg, Context mContext) {
		if (toast == null) {
			toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		} else {
			toast.cancel();
			toast = null;
			toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		}
		toast.show();
	}
}
