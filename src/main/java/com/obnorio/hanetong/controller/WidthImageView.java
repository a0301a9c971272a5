/*
 * An ImageView whose height follows its width once a ratio above zero is set; otherwise it
 * measures as usual.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 高度随宽度变化的ImageView：高度 = 宽度 / ratio。
 */
public class WidthImageView extends ImageView {
	/** 宽高比，0表示不按比例 */
	private float ratio;

	public WidthImageView(Context context) {
		super(context);
	}

	public WidthImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WidthImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置宽高比
	 * @param ratio 宽度 / 高度
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
		// requestLayout makes the new ratio apply at the next measure.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (ratio > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The height spec is ignored, so width 300 with ratio 1.5 measures 300x200.
			setMeasuredDimension(width, (int) (width / ratio));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
