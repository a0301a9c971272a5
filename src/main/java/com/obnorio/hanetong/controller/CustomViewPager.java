/*
 * ViewPager subclass that only passes through the two standard constructors; the two-argument one
 * lets it be inflated from layout XML.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 广告图的ViewPager（放在PullLayout等可滚动的布局中）。
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
