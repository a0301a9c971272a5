package com.obnorio.hanetong.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.controller.ProgressCircle;

/**
 * The main screen: a content area for the tabs and the tab bar below it.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	public static MainActivity instance;
	private LinearLayout tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		tabs = (LinearLayout) findViewById(R.id.main_tabs);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setOnClickListener(this);
		}
		select(0);
		// Closed by dismisProgress once the home header has loaded.
		ProgressCircle.ShowProgressBar(this, "正在加载...");
	}

	/** Closes the progress shown while the home header loads. */
	public static void dismisProgress() {
		ProgressCircle.CloseProgressBar();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_home:
			select(0);
			break;
		case R.id.main_tab_mine:
			select(3);
			break;
		default:
			break;
		}
	}

	/** Highlights tab i, in the colours the other tab bars of the app use. */
	private void select(int i) {
		for (int j = 0; j < tabs.getChildCount(); j++) {
			TextView textView = (TextView) tabs.getChildAt(j);
			textView.setTextColor(j == i ? Color.parseColor("#28d2db") : Color.parseColor("#828282"));
		}
	}
}
