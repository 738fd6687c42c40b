/*
 * Sets up the shared Universal Image Loader instance and builds the display options used when
 * showing pictures. initConfiguration must run before showPic, since it calls init on the
 * ImageLoader singleton that showPic uses. The option builders can be called at any time, and
 * their result is passed to showPic.
 */
package com.brasatia.qiyifinance.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 图片加载工具类
 */
public class ImageLoaderUtils {

	/**
	 * 图片加载------默认配置
	 */
	public static void initConfiguration(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// Image downloads go through ContextImageDownloader instead of the library's default
		// downloader.
		config.imageDownloader(new ContextImageDownloader(context));
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * 图片加载------网络链接显示图片
	 */
	public static void showPic(ImageView imv, String url,
			DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imv, options);
	}

	/**
	 * 图片加载-----图片显示配置
	 * @param draRes 图片默认显示
	 */
	public static DisplayImageOptions initOptions(int draRes){
		DisplayImageOptions options =new DisplayImageOptions.Builder()
        .showStubImage(draRes)// 加载期间显示
		.cacheOnDisc()//启用硬盘缓存
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//缩放至目标尺寸
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		return options;
	}
	
	//加载圆角图片
	public static DisplayImageOptions roundOptions(int draRes){
		// Same as initOptions, except that corners are drawn by RoundCornerDisplayer and pixels
		// keep an alpha channel.
		DisplayImageOptions options =new DisplayImageOptions.Builder()
		.showStubImage(draRes)// 加载期间显示
		.cacheOnDisc()//启用硬盘缓存
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//缩放至目标尺寸
		.displayer(new RoundCornerDisplayer())//设置图片圆角
		.bitmapConfig(Bitmap.Config.ARGB_4444)//图片的编码格式，ARGB_4444显示的图片质量比较差
		.build();
		return options;
	}
}
