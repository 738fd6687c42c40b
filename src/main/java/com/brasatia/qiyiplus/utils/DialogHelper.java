/*
 * Shows modal dialogs built from layout files and keeps the current one in a single static field
 * shared by showConfirm, showDialog and dismissConfirmDialog. showConfirm replaces whatever is
 * showing, showDialog opens only when nothing is showing, and dismissConfirmDialog closes the
 * dialog and drops the reference. Neither dialog closes on a touch outside it.
 */
package com.brasatia.qiyiplus.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasatia.qiyiplus.R;

/**
 * 功能：辅助弹窗类
 */

public class DialogHelper {
	//--- 弹出框
	private static Dialog dialog;

	/**
	 * 显示确认弹窗
	 * 
	 * @param context
	 *            上下文
	 * @param titleStr
	 *            标题文字
	 * @param msg
	 *            内容
	 * @param okText
	 *            确认按钮
	 * @param oklistener
	 *            确认点击事件
	 * @param cancelText
	 *            取消字样
	 * @param cancellistener
	 *            取消事件
	 */
	public static void showConfirm(Activity context, String titleStr, String msg, String okText, View.OnClickListener oklistener, String cancelText, View.OnClickListener cancellistener) {
		// Closes an open dialog before building the new one, so at most one dialog from this class
		// is on screen.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// An activity embedded in a parent activity has a non-null getParent; in that case the
		// dialog is attached to the parent.
		if (context.getParent() != null) {
			context = context.getParent();
		}

		dialog = new Dialog(context, R.style.noDialogTheme);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_two_lines_layout, null);

		// 标题
		TextView title = (TextView) layout.findViewById(R.id.dialog_text_title);
		title.setText(titleStr);
		// 提示信息
		TextView hint_info = (TextView) layout.findViewById(R.id.hint_info);
		hint_info.setText(msg);

		// 确定按钮
		Button okBtn = (Button) layout.findViewById(R.id.exit_oks);
		okBtn.setText(okText);
		okBtn.setOnClickListener(oklistener);

		// 取消按钮
		Button cancal = (Button) layout.findViewById(R.id.exit_cancels);
		cancal.setText(cancelText);
		// 取消事件
		cancal.setOnClickListener(cancellistener);

		// The confirm layout fills the dialog window in both directions.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		dialog.addContentView(layout, params);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 显示内容弹窗
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题文字
	 * @param msg
	 *            内容
	 * @param linListener
	 *            点击事件
	 */
	public static void showDialog(Activity context, String title, String msg, View.OnClickListener linListener) {
		// Does nothing while a dialog is already showing, so a second call made before the first
		// dialog closes is ignored.
		if (dialog == null || !dialog.isShowing()) {
			WindowManager manager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
			// Content height is half the display height, for example 960 px on a 1920 px display.
			int height = manager.getDefaultDisplay().getHeight();
			dialog = new Dialog(context, R.style.noDialogTheme);
			View layout = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_service_deal, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height / 2);
			TextView titleText = (TextView) layout.findViewById(R.id.dialog_service_deal_title);
			TextView massge = (TextView) layout.findViewById(R.id.dialog_service_deal_msg);
			titleText.setText(title);
			// Html.fromHtml renders markup in msg, such as line breaks and bold text.
			massge.setText(Html.fromHtml(msg));
			dialog.addContentView(layout, params);
			View ok = layout.findViewById(R.id.dialog_service_deal_ok);
			// 确定监听事件
			ok.setOnClickListener(linListener);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	/**
	 * 关闭弹窗
	 */
	public static void dismissConfirmDialog() {
		// The reference is cleared only when a dialog was showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
