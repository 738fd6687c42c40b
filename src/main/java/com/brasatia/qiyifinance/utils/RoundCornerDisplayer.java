/*
 * Passes a radius of 10 to RoundedBitmapDisplayer and adds nothing else.
 */
package com.brasatia.qiyifinance.utils;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 圆角图片显示（ImageLoaderUtils.roundOptions 使用），圆角半径固定
 */
public class RoundCornerDisplayer extends RoundedBitmapDisplayer {

	public RoundCornerDisplayer() {
		super(10);
	}
}
