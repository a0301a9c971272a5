/*
 * Stand-in for the WeChat SDK's WXAPIFactory (WeChat Pay is a billing service, served by no
 * registry here). The API it makes finds no WeChat app on this device: isWXAppInstalled() is false
 * and sendReq() sends nothing (false); registerApp() records the app id on the device
 * (SharedPreferences "WXAPIFactory", key "appId"), as WeChat would keep the apps registered with it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context, appId);
    }

    private static class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            context.getApplicationContext().getSharedPreferences("WXAPIFactory", Context.MODE_PRIVATE)
                    .edit().putString("appId", appId).commit();
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }
    }
}
