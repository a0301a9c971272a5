/*
 * Shows a web page inside the app. The "url" extra is loaded with JavaScript on, and the "name"
 * extra becomes the title. The back key steps back through the page's history before it closes the
 * screen.
 */
package com.obnorio.hanetong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obnorio.hanetong.R;

/**
 * In-app browser: shows the page of the "url" extra under the title of the "name" extra.
 */
public class GovernmentActivity extends Activity {
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_government);
		TextView title = (TextView) findViewById(R.id.government_title);
		title.setText(getIntent().getStringExtra("name"));
		findViewById(R.id.government_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.government_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open here rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		// Back first undoes navigation inside the page. Only when the WebView has no history left
		// does the activity close.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
