/*
 * Static helpers for screen metrics, unit conversion, date text, the version name, Chinese
 * numerals and the avatar photo flow. In that flow getPath names one shared JPEG file, doCropPhoto
 * asks a crop activity to write its square result there, and decodeUriAsBitmap reads an image back
 * from a Uri.
 */
package com.brasatia.qiyiplus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.brasatia.qiyifinance.callback.ImageUtils;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能：应用通用工具（屏幕、单位换算、时间、版本、头像图片）
 */
public class AppUtils {

	private static final String[] CHINESE_NUMBERS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

	/**
	 * 屏幕尺寸
	 */
	public static DisplayMetrics getPhoneScreen(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * dp 转 px
	 */
	public static int Dp2Px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to nearest: 3dp at density 2.625 is 7.875, which
		// becomes 8 instead of 7.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * px 转 dp
	 */
	public static float Px2Dp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	/**
	 * sp 转 px
	 */
	public static float sp2px(Context context, float sp) {
		return sp * context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * 毫秒时间戳转 "yyyy-MM-dd"
	 */
	public static String GetStringFromLong(long millis) {
		// A new formatter per call, so none is shared; it uses the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	/**
	 * 版本名
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 头像临时图片（拍照与裁剪的输出），file:// Uri
	 */
	public static Uri getPath() {
		// Same file on every call, so each new photo or crop replaces the previous one.
		return Uri.fromFile(new File(ImageUtils.imageDirectory, "head_image.jpg"));
	}

	/**
	 * 读取 Uri 指向的图片；isHead 不影响读取（调用处都传 true）
	 */
	public static Bitmap decodeUriAsBitmap(Activity activity, Uri uri, boolean isHead) {
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			// Null on any failure; decodeStream also returns null for data it cannot decode.
			return null;
		}
	}

	/**
	 * 调用系统裁剪（正方形），结果写入 getPath()
	 */
	public static void doCropPhoto(Activity activity, Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		// With return-data false the crop goes to EXTRA_OUTPUT rather than the result Intent, so
		// the caller reads it from getPath() when requestCode comes back.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getPath());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 数字转中文数字（0-99），如 6 → "六"
	 */
	public static String numToUpper(int num) {
		if (num <= 10) {
			return CHINESE_NUMBERS[num];
		}
		int tens = num / 10;
		int units = num % 10;
		// A tens digit of 1 is left out: 15 gives 十五, 20 gives 二十, 35 gives 三十五.
		return (tens > 1 ? CHINESE_NUMBERS[tens] : "") + "十" + (units > 0 ? CHINESE_NUMBERS[units] : "");
	}
}
