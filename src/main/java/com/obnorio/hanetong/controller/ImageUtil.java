/*
 * Crops bitmaps to a circle or an oval, downloads an image over HTTP, converts between bitmaps and
 * Base64 JPEG text, and writes JPEG files. The two crop methods only pick a source rectangle and
 * hand it to clip, which draws an anti-aliased oval and then composites the picture into it. I/O
 * failures are caught and printed, so callers get null or nothing instead of an exception.
 */
package com.obnorio.hanetong.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：裁剪为圆形或椭圆、下载、与Base64字符串互转、保存到SD卡。
 */
public class ImageUtil {

	/**
	 * 裁剪为圆形（取中间的正方形）
	 * @param bitmap
	 * @return
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The circle comes from the centred square whose side is the shorter edge. A 300x200
		// bitmap gives side 200, left 50 and top 0, so the source is (50,0)-(250,200).
		int side = Math.min(width, height);
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return clip(bitmap, new Rect(left, top, left + side, top + side));
	}

	/**
	 * 裁剪为内切椭圆
	 * @param bitmap
	 * @return
	 */
	public static Bitmap toOvalBitmap(Bitmap bitmap) {
		return clip(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
	}

	/** 取src中的区域，只保留其内切椭圆 */
	private static Bitmap clip(Bitmap bitmap, Rect src) {
		// The output is sized to the source rectangle and uses ARGB_8888, so the corners outside
		// the oval can stay transparent.
		Bitmap output = Bitmap.createBitmap(src.width(), src.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect dst = new Rect(0, 0, src.width(), src.height());
		// The oval has to come before the SRC_IN draw. SRC_IN keeps the bitmap's pixels only where
		// this oval already put alpha, which is what leaves the corners empty.
		canvas.drawOval(new RectF(dst), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * 下载图片。在新线程中请求并等待其结束，因此也可在主线程调用。失败时返回null。
	 * @param url
	 * @return
	 */
	public static Bitmap getBitmap(final String url) {
		// The one-element array lets the worker thread hand its bitmap back. It stays null when
		// the request fails or the data cannot be decoded.
		final Bitmap[] result = new Bitmap[1];
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Connect and read each give up after 6000 ms, which bounds how long the join
					// below waits in those phases.
					conn.setConnectTimeout(6000);
					conn.setReadTimeout(6000);
					InputStream is = conn.getInputStream();
					result[0] = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		mThread.start();
		try {
			// join makes the call synchronous, because the caller's thread waits here until the
			// download ends. If the wait is interrupted, the method returns whatever result[0]
			// holds at that moment, possibly null.
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result[0];
	}

	/**
	 * Base64字符串转为图片
	 * @param string
	 * @return
	 */
	public static Bitmap getBitmapFromByte(String string) {
		// DEFAULT decoding also accepts the single-line NO_WRAP text made by bitmaptoString.
		// decodeByteArray returns null when the bytes are not an image.
		byte[] bytes = Base64.decode(string, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * 图片按JPEG压缩后转为Base64字符串（不换行）；没有图片（未选头像）时为空字符串
	 * @param bitmap
	 * @param quality 压缩质量，0-100
	 * @return
	 */
	public static String bitmaptoString(Bitmap bitmap, int quality) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// NO_WRAP gives a result with no line breaks in it.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bStream);
		return Base64.encodeToString(bStream.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 保存图片到SD卡
	 * @param path 目录，不存在时创建
	 * @param photoName 文件名
	 * @param photoBitmap
	 */
	public static void savePhotoToSDCard(String path, String photoName, Bitmap photoBitmap) {
		File dir = new File(path);
		// Missing directories, parents included, are created before the file is opened. An
		// existing file with the same name is overwritten.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(new File(dir, photoName));
			// Quality 100 keeps the most detail. The stream is still closed in finally if compress
			// or flush fails.
			photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
