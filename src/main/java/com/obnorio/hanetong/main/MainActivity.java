package com.obnorio.hanetong.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.activity.LoginActivity;
import com.obnorio.hanetong.activity.MyFriendsActivity;
import com.obnorio.hanetong.activity.OrderListActivity;
import com.obnorio.hanetong.controller.ProgressCircle;
import com.obnorio.hanetong.fragment.HomeFragment;
import com.obnorio.hanetong.fragment.MineFragment;

/**
 * The main screen: the Home and Mine tabs, and the tab bar that also opens the friends and the
 * car-service orders.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	public static MainActivity instance;
	private LinearLayout tabs;
	private Fragment homeFragment, mineFragment, current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		tabs = (LinearLayout) findViewById(R.id.main_tabs);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setOnClickListener(this);
		}
		homeFragment = new HomeFragment();
		mineFragment = new MineFragment();
		show(homeFragment, 0);
		// Closed by dismisProgress once the home header has loaded or failed to, or at once without a network.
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
			show(homeFragment, 0);
			break;
		case R.id.main_tab_friends:
			open(MyFriendsActivity.class);
			break;
		case R.id.main_tab_order:
			open(OrderListActivity.class);
			break;
		case R.id.main_tab_mine:
			show(mineFragment, 3);
			break;
		default:
			break;
		}
	}

	/** Opens a screen of the logged-in user, or the login first. */
	private void open(Class<?> cls) {
		SharedPreferences preferences = getSharedPreferences("LoginInfo", MODE_PRIVATE);
		if (!preferences.getBoolean("Status", false)) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			startActivity(new Intent(this, cls));
		}
	}

	/** Shows the fragment of tab i and highlights the tab, in the colours the other tab bars use. */
	private void show(Fragment fragment, int i) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current != null) {
			ft.hide(current);
		}
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.main_content, fragment);
		}
		ft.commit();
		current = fragment;
		for (int j = 0; j < tabs.getChildCount(); j++) {
			TextView textView = (TextView) tabs.getChildAt(j);
			textView.setTextColor(j == i ? Color.parseColor("#28d2db") : Color.parseColor("#828282"));
		}
	}
}
