/*
 * Adds nothing to DateTimePickDialogUtil; the constructor passes the activity and the starting
 * date-time string on.
 */
package com.obnorio.hanetong.controller;

import android.app.Activity;

import com.obnorio.hanetong.model.DateTimePickDialogUtil;

/**
 * 配送时间的日期时间选择对话框（同DateTimePickDialogUtil）。
 */
public class MyDateTimePickDialog extends DateTimePickDialogUtil {

	public MyDateTimePickDialog(Activity activity, String initDateTime) {
		super(activity, initDateTime);
	}
}
