/*
 * An ImageView that clips its drawing to the largest circle centred in the view.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形的ImageView：图片裁剪为内切圆显示（用于头像）。
 */
public class RoundImageView extends ImageView {
	private Path path = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		path.reset();
		// The radius is half the shorter side, so a 100x80 view gets a circle of radius 40 at
		// (50,40). The path is reset on each draw because the size may change.
		path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
		// save and restore keep the clip from applying to anything drawn after the image.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
