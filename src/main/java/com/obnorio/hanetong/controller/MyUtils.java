/*
 * Debounces clicks with one shared timestamp. A call less than 1000 ms after the last accepted one
 * returns true and leaves that timestamp unchanged.
 */
package com.obnorio.hanetong.controller;

/**
 * 防止重复点击
 */
public class MyUtils {
	private static long lastClickTime;

	/**
	 * 与上一次点击相隔不到1秒时返回true
	 * @return
	 */
	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
