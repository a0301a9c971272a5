/*
 * Hosts the prize-draw web page with JavaScript on and a JavaScriptinterface bound to it, so the
 * page's script can call back into the app. The close button ends the screen.
 */
package com.obnorio.hanetong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.controller.JavaScriptinterface;

/**
 * The prize-draw page: a web page whose script draws through JavaScriptinterface (GetGift, then
 * GotoLottery, which opens LotteryActivity).
 */
public class TestLActivity extends Activity {

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testl);
		findViewById(R.id.testl_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.testl_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// The bridge is exposed under the name "android", so the page's script reaches it as
		// window.android.
		webView.addJavascriptInterface(new JavaScriptinterface(this), "android");
		// The page loaded is a fixed one on the app's server, not one passed in by an extra.
		webView.loadUrl("http://203.0.113.10:8006/Activities/Lottery");
	}
}
