/*
 * Looks up another user by an 11-digit phone number and opens SomeBodyInfoActivity with that
 * user's profile. The search button validates the input and rejects the user's own number stored
 * under LoginInfo/PhoneNo. It then runs MyAsync, which stores the server reply in result and posts
 * message 0. The handler reads the reply's Code: 0 shows a not-registered toast, while 1 and 2
 * pass the profile with isfriend false or true and close this screen. Back and the finish button
 * both go to MyFriendsActivity.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsActivity extends Activity {
	private EditText userId_et;
	private String userId;
	private String userPhone;
	/**
	 * Written by MyAsync on the background thread and read by the handler after message 0.
	 */
	private String result;
	/**
	 * Code as text: "0" unregistered, "1" not yet a friend, "2" already a friend; any other value
	 * leaves the screen unchanged.
	 */
	String isfriend = "";

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// TextUtils.isEmpty also covers a null reply, and both cases show the network
				// toast.
				if (!TextUtils.isEmpty(result)) {
					try {
						// 解析搜索用户请求回来的数据
						JSONObject jsonObject = new JSONObject(result);
						JSONObject jsonPart = jsonObject.getJSONObject("code");
						isfriend = jsonPart.getString("Code");
						if (isfriend.equals("0")) {
							// 未注册，提醒用户
							Toast.makeText(
									AddFriendsActivity.this,
									"该用户未注册为瀚E通用户,无法搜索到信息！", Toast.LENGTH_LONG).show();
						} else if (isfriend.equals("1")) {
							// 未添加好友，可以添加好友，显示用户信息
							jsonPart = jsonObject.getJSONObject("data");
							String NickName = jsonPart.getString("Nickname");
							String PhoneNo = jsonPart.getString("PhoneNo");
							// The avatar address is built from the returned PhoneNo, not read from
							// the reply.
							String HeadPortrait = "http://203.0.113.10:8006/Validate/getimg/"
									+ PhoneNo;
							String Sex = jsonPart.getString("Sex");
							String DistrictName = jsonPart
									.getString("DistrictName");
							// The reply gives sex as False or True, which maps to the male or
							// female label; any other value passes through unchanged.
							if (Sex.equals("False")) {
								Sex = "男";
							} else {
								if (Sex.equals("True")) {
									Sex = "女";
								}
							}
							Intent intent = new Intent(AddFriendsActivity.this,
									SomeBodyInfoActivity.class);
							// userId is the number typed into the search box, while userPhone
							// carries the PhoneNo returned in the reply.
							intent.putExtra("userId", userId);
							intent.putExtra("isfriend", "false");
							intent.putExtra("relation", "add");
							intent.putExtra("username", NickName);
							intent.putExtra("usericon", HeadPortrait);
							intent.putExtra("usersex", Sex);
							intent.putExtra("userPhone", PhoneNo);
							intent.putExtra("userarea", DistrictName);
							startActivity(intent);
							finish();
						} else if (isfriend.equals("2")) {
							// 已经添加好友，组转到用户信息页面
							jsonPart = jsonObject.getJSONObject("data");
							String NickName = jsonPart.getString("Nickname");
							String PhoneNo = jsonPart.getString("PhoneNo");
							String HeadPortrait = "http://203.0.113.10:8006/Validate/getimg/"
									+ PhoneNo;
							String Sex = jsonPart.getString("Sex");
							String DistrictName = jsonPart
									.getString("DistrictName");
							if (Sex.equals("False")) {
								Sex = "男";
							} else {
								if (Sex.equals("True")) {
									Sex = "女";
								}
							}
							Intent intent = new Intent(AddFriendsActivity.this,
									SomeBodyInfoActivity.class);
							intent.putExtra("userId", userId);
							intent.putExtra("isfriend", "true");
							intent.putExtra("relation", "add");
							intent.putExtra("username", NickName);
							intent.putExtra("usericon", HeadPortrait);
							intent.putExtra("usersex", Sex);
							intent.putExtra("userPhone", PhoneNo);
							intent.putExtra("userarea", DistrictName);
							startActivity(intent);
							finish();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(AddFriendsActivity.this,
							R.string.Net_Unavailable, Toast.LENGTH_LONG).show();
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriend);
		findViewById(R.id.addfriends_finish).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(AddFriendsActivity.this,
								MyFriendsActivity.class);
						startActivity(intent);
						finish();
					}
				});

		findViewById(R.id.addfriend_search).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 添加好友页面的查询用户按钮
						// 获取手机的对应的userId;
						userId_et = (EditText) findViewById(R.id.addfriend_userId);
						// Trimmed before matching so surrounding spaces do not fail the pattern.
						userId = userId_et.getText().toString().trim();

						// 验证输入是否正确
						Pattern p1 = Pattern
								.compile("^((1[0-9]))\\d{9}$");
						Matcher m1 = p1.matcher(userId);
						if (!m1.matches()) {
							// 输入格式错误
							userId_et.setText("");
							Toast.makeText(AddFriendsActivity.this,
									R.string.telephone_format,
									Toast.LENGTH_LONG).show();
						} else {

							// 获取自身的账号并判断是否是自己，异步请求服务器,判断是否可以添加好友,获取到是否可以添加好友的标志
							// 和用户个人信息。

							SharedPreferences preferences4 = getApplicationContext()
									.getSharedPreferences("LoginInfo",
											Context.MODE_PRIVATE);
							userPhone = preferences4.getString("PhoneNo", "");

							// With no stored login number userPhone is empty, which never equals a
							// valid 11-digit input, so the search proceeds.
							if (userPhone.equals(userId)) {
								Toast.makeText(AddFriendsActivity.this,
										"很抱歉,自己不能搜索自己！",
										Toast.LENGTH_LONG).show();
							} else {
								MyAsync asyncTask = new MyAsync(userPhone,
										userId);
								asyncTask.execute();

							}
							
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts MyFriendsActivity and finishes, then still lets the default back handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(AddFriendsActivity.this,
					MyFriendsActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	class MyAsync extends AsyncTask<Void, Void, String> {
		String Phone;
		String FPhone;

		public MyAsync(String Phone, String FPhone) {
			this.Phone = Phone;
			this.FPhone = FPhone;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// The message is posted right after the call returns, so result is set before the
			// handler reads it.
			result = AccessInterface.GetFriendInfo(Phone, FPhone);
			handler.sendEmptyMessage(0);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}
}
