/*
 * Static helper that fetches a URL through AjaxHandler with UTF-8 and returns what its get()
 * yields.
 */
package com.obnorio.hanetong.controller;

import com.obnorio.hanetong.web_service.AjaxHandler;

/**
 * GET请求，返回应答内容。
 */
public class HttpUtils {

	public static String getUrl(String url) {
		return new AjaxHandler(url, "utf-8").get();
	}
}
