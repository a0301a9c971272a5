package com.obnorio.hanetong.activity;

import android.app.Application;

/**
 * The application: holds what the screens share.
 */
public class LocationApplication extends Application {
	private static LocationApplication instance;

	public static LocationApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
