/*
 * Adds nothing to BaseImageDownloader; it only passes the Context on, so downloads work exactly as
 * in the base class.
 */
package com.brasatia.qiyifinance.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * 图片下载器（ImageLoaderUtils.initConfiguration 使用）
 */
public class ContextImageDownloader extends BaseImageDownloader {

	public ContextImageDownloader(Context context) {
		super(context);
	}
}
