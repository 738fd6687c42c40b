/*
 * Shows a cancelable loading dialog and keeps it in a static field, so any helper instance can
 * dismiss a dialog that another instance opened.
 */
package com.brasatia.qiyiplus.utils;

import android.content.Context;

import com.brasatia.qiyiplus.R;

/**
 * 功能：加载中弹窗辅助类
 */

public class LoadingDialogHelper {
	//--- 页面内容
	private Context context;
	//--- 是否展示弹窗
	private boolean shouldShowDialog;

	//--- 弹窗
	public static LoadingDialog loadingDialog;
	
	public LoadingDialogHelper(Context context, boolean isShowDialog) {
		this.context = context;
		this.shouldShowDialog = isShowDialog;
	}

	public void showDialog() {
		// Without a context, no dialog is shown.
		if (this.context == null) {
			return;
		}
		// Dismisses any earlier loading dialog first, so only the newest one stays on screen.
		setDissmiss();
		// init LodingDialog
		loadingDialog = new LoadingDialog(this.context, R.layout.dialog, R.style.DialogTheme);
		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.show();
	}

	public void setDissmiss() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
