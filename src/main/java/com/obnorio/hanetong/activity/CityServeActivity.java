/*
 * Shows a menu of twelve city-service tiles plus a close button, all handled by this activity's
 * single onClick. Each tile passes a fixed web address and a Chinese service title to
 * OpenSharedActivity.OpenActivity, which opens the page. The close button just finishes the
 * activity. No state is kept between clicks.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.controller.OpenSharedActivity;

/**
 * 城市服务
 */
public class CityServeActivity extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cityserve);
		// The activity itself is the listener for every tile. Each id must exist in
		// activity_cityserve, or findViewById returns null and setOnClickListener throws.
		findViewById(R.id.cityserve_s1).setOnClickListener(this);
		findViewById(R.id.cityserve_s2).setOnClickListener(this);
		findViewById(R.id.cityserve_s3).setOnClickListener(this);
		findViewById(R.id.cityserve_s4).setOnClickListener(this);
		findViewById(R.id.cityserve_s5).setOnClickListener(this);
		findViewById(R.id.cityserve_s6).setOnClickListener(this);
		findViewById(R.id.cityserve_s7).setOnClickListener(this);
		findViewById(R.id.cityserve_s8).setOnClickListener(this);
		findViewById(R.id.cityserve_s9).setOnClickListener(this);
		findViewById(R.id.cityserve_s10).setOnClickListener(this);
		findViewById(R.id.cityserve_s11).setOnClickListener(this);
		findViewById(R.id.cityserve_s12).setOnClickListener(this);
		// The close control shares the same listener, so onClick must tell it apart by id.
		findViewById(R.id.city_finish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id alone: tiles s1 to s12 map one to one onto the cases below.
		// Adding a tile needs both a registration in onCreate and a case here.
		switch (v.getId()) {
		case R.id.city_finish:
			finish();
			break;
		// Each case passes the calling activity, the page address and the title as the caller's
		// label for that service.
		case R.id.cityserve_s1:
			OpenSharedActivity.OpenActivity(CityServeActivity.this, "http://shanghaicity.openservice.kankanews.com/public/traffic/dzjk", "电子监控违法");
			break;
		case R.id.cityserve_s2:
			OpenSharedActivity.OpenActivity(CityServeActivity.this, "http://shanghaicity.openservice.kankanews.com/public/traffic/wfjf", "驾照违法记分");
			break;
		case R.id.cityserve_s3:
			OpenSharedActivity.OpenActivity(CityServeActivity.this, "http://shanghaicity.openservice.kankanews.com/public/civil/inout ", "出入境办理");
			break;
		case R.id.cityserve_s4:
			OpenSharedActivity.OpenActivity(CityServeActivity.this, "http://shanghaicity.openservice.kankanews.com/public/road/index ", "路况查询");
			break;
		case R.id.cityserve_s5:
			OpenSharedActivity.OpenActivity(CityServeActivity.this, "http://shanghaicity.openservice.kankanews.com/public/traffic/jtkye ", "交通卡余额");
			break;
		case R.id.cityserve_s6:
			// A few tiles point to other government sites instead of the shared service host. They
			// are opened the same way.
			OpenSharedActivity.OpenActivity(CityServeActivity.this, "http://gr.tax.sh.gov.cn/webchart/m_fb_login.xhtml", "个税查询");
			break;
		case R.id.cityserve_s7:
			OpenSharedActivity.OpenActivity(CityServeActivity.this, "http://www.semc.gov.cn/weixin/shanghai.html", "空气质量");
			break;
		case R.id.cityserve_s8:
			OpenSharedActivity.OpenActivity(CityServeActivity.this, "http://shanghaicity.openservice.kankanews.com/public/default/Weather ", "上海天气");
			break;
		case R.id.cityserve_s9:
			OpenSharedActivity.OpenActivity(CityServeActivity.this, "http://hyxt2.shgjj.com/gjjwx/h5/user.php", "公积金查询");
			break;
		case R.id.cityserve_s10:
			OpenSharedActivity.OpenActivity(CityServeActivity.this, "http://shanghaicity.openservice.kankanews.com/public/social/sblogin", "养老保险查询");
			break;
		case R.id.cityserve_s11:
			OpenSharedActivity.OpenActivity(CityServeActivity.this, "http://shanghaicity.openservice.kankanews.com/public/civil/shyb", "医疗保险查询");
			break;
		case R.id.cityserve_s12:
			OpenSharedActivity.OpenActivity(CityServeActivity.this, "http://app3.shmzj.gov.cn/marryWap/shio/index.jsp", "结婚登记查询");
			break;
		// Clicks from any other view fall through here and do nothing.
		default:
			break;
		}
	}

}
