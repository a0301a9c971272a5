/*
 * Draws a column of 28 index letters in equal slots and turns touches into letter choices. onDraw
 * paints the slot held in choose blue and the rest grey. dispatchTouchEvent maps the touch height
 * to a slot, reports a newly entered letter to the listener, redraws, and clears the highlight
 * when the touch ends.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表右侧的字母索引："*"（常用）、A-Z和"#"。触摸或滑过某个字母时通知监听器。
 */
public class SideBar extends View {
	/** 索引中的字母 */
	private static final String[] LETTERS = { "*", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** 当前选中的字母，-1表示没有 */
	private int choose = -1;
	private Paint paint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// This is integer division, so a 560 px tall bar gives 20 px per letter. The text size is
		// 80% of the slot or of the width, whichever is smaller.
		int singleHeight = height / LETTERS.length;
		paint.setAntiAlias(true);
		paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			// drawText takes the baseline, so each letter sits at the bottom of its slot. In the
			// example above, index 0 is drawn at y=20.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The slot comes from the touch fraction: y=45 in a 560 px bar gives 45/560*28 = 2.25,
		// which truncates to 2, the letter B. A point less than one slot above the top also
		// truncates to 0.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		default:
			// The listener fires only when the slot changes, so dragging within one letter reports
			// it once. A touch at or below the bottom gives 28 or more and is ignored.
			if (c != choose && c >= 0 && c < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true consumes every event, so the bar keeps receiving the moves of a drag it
		// started.
		return true;
	}

	/**
	 * 设置触摸字母的监听
	 * @param onTouchingLetterChangedListener
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
