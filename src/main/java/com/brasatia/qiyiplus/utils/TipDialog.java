/*
 * Shows a modal alert titled 提示 with the given message; the 确定 button has no listener, so pressing
 * it only closes the alert.
 */
package com.brasatia.qiyiplus.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 功能：提示弹窗（一个确定按钮）
 */
public class TipDialog {

	public void showTips(Activity activity, String msg) {
		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定", null)
				.show();
	}
}
