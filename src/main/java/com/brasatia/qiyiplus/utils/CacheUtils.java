/*
 * Measures and clears the app's internal cache directory and, only while external storage is
 * mounted, its external cache directory; sizes come from a recursive walk over every file.
 */
package com.brasatia.qiyiplus.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 功能：缓存大小与清除（内部缓存目录与外部缓存目录）
 */
public class CacheUtils {

	/**
	 * 缓存总大小，如 "1.5M"
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		// Bytes to megabytes with one decimal and a dot separator: 1,572,864 bytes gives "1.5M".
		return String.format(Locale.US, "%.1fM", size / 1024f / 1024f);
	}

	/**
	 * 清除缓存
	 */
	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		// listFiles returns null when the directory can't be read, which counts as empty.
		if (files != null) {
			for (File child : files) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * 删除目录下的内容，目录本身保留
	 */
	private static void deleteDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File child : files) {
				// Children are emptied first because File.delete fails on a non-empty directory.
				deleteDir(child);
				child.delete();
			}
		}
	}
}
