/*
 * Settings screen whose rows start the password change, the version check, the dialer, the about
 * page, the new-features page and the app-market rating, plus a push toggle and logout. Password
 * change and logout both read the boolean Status from the LoginInfo preferences, and logout also
 * clears it. Logout also empties the two cart tables through the application's DbUtils and starts
 * a fresh MainActivity.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.Shoppingcart;
import com.obnorio.hanetong.bean.ShoppingcartOfFlower;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.main.MainActivity;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import org.json.JSONObject;

/**
 * 设置Activity
 */
public class Setting extends Activity implements View.OnClickListener {
	/**
	 * 声明控件
	 */
	DbUtils dbUtils;
	private RelativeLayout change_pass, updata, call, newfunction, aboutE, // 声明控件
			Hao_Ping;
	private ImageButton JPush_Selection;
	private Button logout;// 退出登录按钮

	/**
	 * 声明一个地址
	 */
	private String url;

	/**
	 * false means push is running. The value starts false on every launch and is not saved here,
	 * so the first tap always stops push.
	 */
	private boolean flag = false; // 用户选择是否开启极光推送

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Shared DbUtils from the application singleton; logout needs it to clear the cart tables.
		dbUtils = LocationApplication.getInstance().getDbUtils();
		change_pass = (RelativeLayout) findViewById(R.id.change_pass);  // 更换密码
		change_pass.setOnClickListener(this);
		
		updata = (RelativeLayout) findViewById(R.id.setting_layout_updata); //版本更新
		updata.setOnClickListener(this);

		call = (RelativeLayout) findViewById(R.id.setting_call);   // 联系信息
		call.setOnClickListener(this);

		aboutE = (RelativeLayout) findViewById(R.id.setting_aboutE); // 关于
		aboutE.setOnClickListener(this);

		change_pass = (RelativeLayout) findViewById(R.id.change_pass); // 更改密码
		change_pass.setOnClickListener(this);
		
		// 开启极光推送
		JPush_Selection = (ImageButton) findViewById(R.id.JPush_Selection);
		JPush_Selection.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap flips flag and the icon. From true it resumes JPush and shows checked;
				// from false it stops JPush and shows unchecked.
				if (flag) {
					flag = false;
					JPush_Selection
							.setBackgroundResource(R.drawable.toggle_btn_checked);
					JPushInterface.resumePush(getApplicationContext());

				} else {
					flag = true;
					JPush_Selection
							.setBackgroundResource(R.drawable.toggle_btn_unchecked);
					JPushInterface.stopPush(getApplicationContext());
				}
			}
		});

		Hao_Ping = (RelativeLayout) findViewById(R.id.Hao_Ping); //好评软件
		Hao_Ping.setOnClickListener(this);

		newfunction = (RelativeLayout) findViewById(R.id.setting_newfunction);//新功能介绍
		newfunction.setOnClickListener(this);

		// logout,退出登录
		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) 
		{	
			case R.id.change_pass:					//更改密码
				// Without network the tap stops at a toast. Otherwise a Status of false, which is
				// also the default when it was never set, sends the user to log in first.
				if(!CheckInternet.IsHaveInternet(this))
				{			
					Toast.makeText(getApplicationContext(),"检测到手机未连接网络,请先打开网络", Toast.LENGTH_LONG).show();
				}
				else{
					SharedPreferences preferences =getSharedPreferences("LoginInfo", MODE_PRIVATE);  
					boolean Status=preferences.getBoolean("Status", false);
					if(Status==false)
					{
						Intent backIntent = new Intent(this, LoginActivity.class);
						startActivity(backIntent);
					}
					else 
					{
						Intent intent = new Intent(this, ChangePwdActivity.class);
						startActivity(intent);
					}
				}
				break;
	
			case R.id.setting_layout_updata:       		// 版本更新
				PackageManager packageManager = getPackageManager();
				try {
					// The installed versionName is sent with "0" to AccessInterface.VersionUpdate,
					// whose JSON reply holds the download link in data.
					String versionName = packageManager.getPackageInfo(
							getPackageName(), 0).versionName; // 版本名
					String re_json = AccessInterface.VersionUpdate(versionName,
							"0");
	
					JSONObject jsonObject = new JSONObject(re_json);
					// Kept in a field so the update button's listener can open it after this
					// method returns.
					url = jsonObject.getString("data");
					// org.json's getString returns the text "null" for a JSON null, which here
					// means there is no newer version.
					if (url.equals("null")) {
						Toast.makeText(getApplicationContext(), "您已是最新版本~",
								Toast.LENGTH_SHORT).show();
					} else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(this);
						dialog.setTitle("版本更新");
						dialog.setMessage("瀚E通APP可以更新新版本啊~\n还不速速更新~");
						dialog.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										Intent intent = new Intent();
										intent.setData(Uri.parse(url));
										intent.setAction("android.intent.action.VIEW");
	
										startActivity(intent);
									}
								});
	
						dialog.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int arg1) {
										dialog.dismiss();
									}
								});
						dialog.create();
						dialog.show();
					}
				} catch (Exception e) {
					// Any failure, including a failed package lookup or a malformed reply, ends in
					// the same network-error toast.
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				}
				break;
	
			case R.id.setting_call:					//拨打电话
				Intent intent3 = new Intent();
				intent3.setAction(Intent.ACTION_VIEW);
				// ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it does
				// not place the call.
				intent3.setData(Uri.parse("tel:" + "4000000000"));
				startActivity(intent3);
				break;
	
			case R.id.setting_aboutE:               //关于
				Intent about_intent = new Intent(this, AboutEActivity.class);
				startActivity(about_intent);
				break;
	
			case R.id.setting_newfunction:           // 新功能介绍
				Intent newfunction_intent = new Intent(this, NewFunction.class);
				startActivity(newfunction_intent);
	
				break;
	
			case R.id.Hao_Ping:                    //参与软件市场好评
	
				try {
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent intent4 = new Intent(Intent.ACTION_VIEW, uri);
					intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent4);
				} catch (Exception e) {
					Toast.makeText(this, "很抱歉，请先安装应用市场相关软件", Toast.LENGTH_LONG).show();
				}
				break;
	
	
			case R.id.logout:				//退出登录
				SharedPreferences preferences_out = getSharedPreferences("LoginInfo",MODE_PRIVATE);
				boolean Status_out =preferences_out.getBoolean("Status", false);
				
				if(Status_out==true)
				{
					//清空数据
					try {
						// A DbException is only printed, so logout still goes ahead even if a
						// table was not cleared.
						dbUtils.deleteAll(Shoppingcart.class);           		// 清空购物车
						dbUtils.deleteAll(ShoppingcartOfFlower.class);     	   // 清空购花车
						
					} catch (DbException e) {			
						e.printStackTrace();
					}
					
					SharedPreferences.Editor editor =preferences_out.edit();   		//清除登录状态
					editor.putBoolean("Status", false);
					// commit writes synchronously, so Status is already false before MainActivity
					// is started below.
					editor.commit();								
				
					this.finish();
					// Both this screen and the current main screen are finished before a new
					// MainActivity starts, so neither stays behind it.
					MainActivity.instance.finish();
					Intent intent_f = new Intent(this, MainActivity.class);
					startActivity(intent_f);				//从主Activity重新开始
					
				}
				else 
				{
					Toast.makeText(this,"你还未登录！" , Toast.LENGTH_LONG).show();		
				}		
				break;
		}

	}

	/** 点击返回到上个界面 */
	public void setting_finish(View view) {
		// The id check means only the setting_finish view closes the screen, even if this handler
		// is attached elsewhere.
		if (view.getId() == R.id.setting_finish) {
			this.finish();
		}
	}

}
