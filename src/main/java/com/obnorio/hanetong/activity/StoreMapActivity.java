/*
 * Puts markers on a map. Type "one" gives a single marker built from the lat, lng and address
 * extras. Any other type gives one marker per CarShopInfo in the "info" list, each labelled with
 * its alias.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.CarShopInfo;

import java.util.List;

/**
 * 地图查看位置: type "one" marks one place (address, lat, lng); type "some" marks every car-wash
 * shop of the list in "info".
 */
public class StoreMapActivity extends Activity {
	MapView mapView;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storemap);
		mapView = (MapView) findViewById(R.id.storemap_mapview);
		Intent intent = getIntent();
		// Any type other than "one", including a missing type, takes the list branch, so "info"
		// must then hold a list.
		if ("one".equals(intent.getStringExtra("type"))) {
			addPoint(intent.getStringExtra("lat"), intent.getStringExtra("lng"),
					intent.getStringExtra("address"));
		} else {
			List<CarShopInfo> cars = (List<CarShopInfo>) intent.getSerializableExtra("info");
			for (CarShopInfo car : cars) {
				addPoint(car.getLatitude(), car.getLongitude(), car.getAlias());
			}
		}
	}

	// 位置未加载时不标注
	private void addPoint(String lat, String lng, String label) {
		if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
			// Coordinates arrive as decimal strings and are parsed into a LatLng, latitude first.
			mapView.addPoint(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), label);
		}
	}
}
