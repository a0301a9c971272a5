/*
 * TextView that always reports itself as focused, so a marquee-ellipsized text keeps scrolling.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 总是处于焦点状态的TextView，使ellipsize="marquee"的文字一直滚动。
 */
public class FoucusTextView extends TextView {

	public FoucusTextView(Context context) {
		super(context);
	}

	public FoucusTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoucusTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		// Reporting focus without holding it lets the marquee run even while another view has
		// input focus.
		return true;
	}
}
