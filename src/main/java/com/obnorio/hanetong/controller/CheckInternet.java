/*
 * Reports whether the device has an active, connected network.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternet {

	public static boolean IsHaveInternet(Context mContext) {
		try {
			ConnectivityManager manger = null;
			manger = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manger.getActiveNetworkInfo();
			// A null active network, or any exception such as a null context, yields false.
			return (info != null && info.isConnected());
		} catch (Exception e) {
			return false;
		}
	}
}
