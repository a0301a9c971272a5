/*
 * Sends the refresh broadcast action through the application and runs Screens.idle(0). It then
 * checks that the receiver which handled it stored the expected app id under "appId" in the
 * "WXAPIFactory" shared preferences.
 */
package com.obnorio.hanetong.wxapi;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.obnorio.hanetong.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {

    /** WeChat's refresh broadcast reaches the receiver the manifest declares, which registers the app with WeChat. */
    @Test
    public void refreshBroadcastRegistersTheAppWithWeChat() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        Screens.idle(0);
        assertEquals("YOUR_WX_APP_ID",
                app.getSharedPreferences("WXAPIFactory", Context.MODE_PRIVATE).getString("appId", null));
    }
}
