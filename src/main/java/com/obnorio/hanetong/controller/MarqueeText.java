/*
 * A text view that starts its marquee scroll on demand: startScroll marks it selected, which a
 * TextView with marquee ellipsizing needs before it moves.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 跑马灯文字：设置文字后调用startScroll()开始滚动。
 */
public class MarqueeText extends FoucusTextView {

	public MarqueeText(Context context) {
		super(context);
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 开始滚动
	 */
	public void startScroll() {
		setSelected(true);
	}
}
