/*
 * Acts as a splash screen: it starts JPush, waits one second, then opens the guide on a first run
 * or after a version change, and the main screen otherwise. The decision compares the version name
 * stored under "isUpdata" in the "isFirstUse" preferences with the installed one. onDestroy writes
 * the installed version back, so the next launch compares against this one.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.main.MainActivity;

public class AppStartActivity extends Activity {
    private boolean isFirstUse;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String oldVewsionName;
    String newVersionName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_start);

        JPushInterface.setDebugMode(true);
        JPushInterface.init(getApplicationContext());
        System.out.println("AppStartActivity 推送ID号:"+JPushInterface.getRegistrationID(this));
        preferences = this.getSharedPreferences("isFirstUse", MODE_PRIVATE);
        // The Handler is created on the main thread, so run() executes there after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                isFirstUse = preferences.getBoolean("isFirstUse", true);
                oldVewsionName = preferences.getString("isUpdata", "");
                PackageManager packageManager = getPackageManager();
                try {
                    PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
                    newVersionName = packInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // On a fresh install the stored version defaults to "", so the guide opens. If the
                // package lookup failed, newVersionName stays null and equals returns false, which
                // also opens the guide.
                if (isFirstUse || !oldVewsionName.equals(newVersionName)) {
                    Intent intent = new Intent(AppStartActivity.this, GuideActivity.class);                     //第一次使用或版本更新，跳转到引导页
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(AppStartActivity.this, MainActivity.class);             //非第一次使用，应用进入主界面
                    startActivity(intent);
                }
                // finish() only schedules the close, so the flag write below still runs in this
                // call, and the next launch sees isFirstUse as false.
                finish();

                editor = preferences.edit();
                editor.putBoolean("isFirstUse", false);
                editor.commit();
            }
        }, 1000);

    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs after the finish() in the delayed task, so the version is stored only after
        // this launch has already compared it.
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            SharedPreferences preferences = getSharedPreferences("isFirstUse", MODE_PRIVATE);
            editor = preferences.edit();
            String versionName = packInfo.versionName;
            editor.putString("isUpdata", versionName);
            editor.commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
