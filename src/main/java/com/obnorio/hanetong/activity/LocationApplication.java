package com.obnorio.hanetong.activity;

import android.app.Application;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lidroid.xutils.DbUtils;
import com.obnorio.hanetong.model.ParameterConfig;

/**
 * The application: holds what the screens share, the database and the location client. A fix
 * goes into ParameterConfig.Latitude/Longitude and its address into mLocationResult, the TextView
 * that the screen showing it (MyEstate) sets.
 */
public class LocationApplication extends Application {
	private static LocationApplication instance;
	private DbUtils dbUtils;
	public LocationClient mLocationClient;
	public TextView mLocationResult;

	public static LocationApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				ParameterConfig.Latitude = String.valueOf(location.getLatitude());
				ParameterConfig.Longitude = String.valueOf(location.getLongitude());
				if (mLocationResult != null && location.getAddrStr() != null) {
					mLocationResult.setText(location.getAddrStr());
				}
			}
		});
	}

	/** The one database of the app, opened on first use. */
	public synchronized DbUtils getDbUtils() {
		if (dbUtils == null) {
			dbUtils = DbUtils.create(this);
		}
		return dbUtils;
	}
}
