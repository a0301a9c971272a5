/*
 * Static wrapper that returns the bitmap ImageUtil.getBitmap gives for a URL.
 */
package com.obnorio.hanetong.controller;

import android.graphics.Bitmap;

/**
 * 下载图片（同ImageUtil.getBitmap）。
 */
public class ImageLoader {

	public static Bitmap getImg(String url) {
		return ImageUtil.getBitmap(url);
	}
}
