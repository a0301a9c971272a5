/*
 * Shows the community-service menu with the support action bar hidden. A few of its views are
 * wired to this activity's onClick. The back button closes the screen, and "more" shows a
 * coming-soon toast. The wash-service entry reads the login flag from the "LoginInfo" preferences
 * and opens either LoginActivity or BuyFlowerActivity.
 */
package com.obnorio.hanetong.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.lidroid.xutils.HttpUtils;

public class CommunityServiceActivity extends ActionBarActivity implements
		View.OnClickListener {
	private String result = "";
	private ActionBar actionBar;
	private LinearLayout warshserve;
	private LinearLayout taxi_serve, more_serve, houseKeeping_serve,
			massage_serve, nail_serve, beauty_serve, sparring_serve,
			chef_serve, glasses_serve, pet_serve, carserve, breakfast_serve;
	private LinearLayout drive_serve;
	private LinearLayout haicut_serve;
	private HttpUtils httpUtils;
	private ImageButton community_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
		// The bar is hidden before the layout is set, so the screen shows only the layout's own
		// header and back button.
		actionBar.hide();
		setContentView(R.layout.activity_community_service);

		initview_onclick();

	}

	/**
	 * Only the views looked up here get the listener. Other fields stay null and do not react to
	 * clicks.
	 */
	private void initview_onclick() {
		// 初始化
		httpUtils = new HttpUtils();
		warshserve = (LinearLayout) findViewById(R.id.warshserve);
		warshserve.setOnClickListener(this);
		community_finish = (ImageButton) findViewById(R.id.community_finish);
		community_finish.setOnClickListener(this);
		taxi_serve = (LinearLayout) findViewById(R.id.taxi_serve);
		taxi_serve.setOnClickListener(this);
		more_serve = (LinearLayout) findViewById(R.id.more_serve);
		more_serve.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回按钮
		case R.id.community_finish:
			finish();
			break;
		// 未登录时先进入登录页
		case R.id.warshserve:
			SharedPreferences prefss = getSharedPreferences("LoginInfo",
					Context.MODE_PRIVATE);
			// Status defaults to false when it was never written, so a user who has not logged in
			// is sent to the login screen.
			boolean Status = prefss.getBoolean("Status", false);
			if (!Status) {
				startActivity(new Intent(CommunityServiceActivity.this,
						LoginActivity.class));
			} else {
				Intent intent = new Intent(CommunityServiceActivity.this,
						BuyFlowerActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.more_serve:
			// No screen opens for this entry; the toast only tells the user the feature is coming.
			Toast.makeText(this, "功能即将开启,敬请期待！", Toast.LENGTH_LONG)
			        .show();
			break;
		default:
			break;
		}

	}
}
