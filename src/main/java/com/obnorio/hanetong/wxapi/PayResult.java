/*
 * Splits a payment result string at semicolons and keeps the resultStatus and result values; an
 * empty input leaves both null.
 */
package com.obnorio.hanetong.wxapi;

import android.text.TextUtils;

/**
 * 支付宝支付的结果："resultStatus={9000};memo={...};result={...}"。
 * resultStatus为9000表示支付成功，8000表示支付结果确认中。
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;

		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
			// The "=" stops this test from matching the resultStatus entry, which also starts with
			// "result".
			if (resultParam.startsWith("result=")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	/** key={value}中的value */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		// The value runs from just after "key={" to the last "}", so "resultStatus={9000}" gives
		// "9000".
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
