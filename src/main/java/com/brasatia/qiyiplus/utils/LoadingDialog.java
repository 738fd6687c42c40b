/*
 * Builds a dialog from a caller-given theme style and layout, setting the content in the
 * constructor so it is ready before show.
 */
package com.brasatia.qiyiplus.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * 功能：加载中弹窗（布局与样式由 LoadingDialogHelper 传入）
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int layoutRes, int styleRes) {
		super(context, styleRes);
		setContentView(layoutRes);
	}
}
