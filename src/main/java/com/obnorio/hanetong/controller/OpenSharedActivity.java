/*
 * Starts detail screens from a context. OpenActivity sends GovernmentActivity the URL under "url"
 * and the title under "name", and OpenBannerActivity sends BannerDetail the title under "flag".
 */
package com.obnorio.hanetong.controller;

import android.content.Context;
import android.content.Intent;

import com.obnorio.hanetong.activity.BannerDetail;
import com.obnorio.hanetong.activity.GovernmentActivity;

public class OpenSharedActivity {
	public static void OpenActivity(Context mContext,String IP,String Title) {
		Intent intent = new Intent(mContext,GovernmentActivity.class);
		intent.putExtra("url", IP);
		intent.putExtra("name", Title);
		mContext.startActivity(intent);
	}
	public static void OpenBannerActivity(Context mContext,String Title) {
		Intent intent = new Intent(mContext,BannerDetail.class);
		intent.putExtra("flag", Title);
		mContext.startActivity(intent);
	}
}
