/*
 * Collects a phone number and password, checks them locally, and logs the user in over the
 * network. The login button handler validates the input and starts MyAsync. On a worker thread,
 * MyAsync first fetches a chat token into the Token field and then calls the login service,
 * storing its reply in return_map. It then signals the Handler, which on the main thread reads
 * that shared map. On success it saves the credentials and token to the LoginInfo preferences and
 * closes the screen.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.model.ParameterConfig;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.obnorio.hanetong.web_service.MD5;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private EditText PhoneNo_EditTxt, Password_EditTxt;
	/**
	 * Token is filled by initRongYun on the worker thread and later written to preferences by the
	 * handler. It stays empty if token parsing fails.
	 */
	private String PhoneNo, Password, Token = "";
	String username = "";
	private TextView cancel_btn, register_btn, forgetPwd_btn;
	private ProgressDialog dialog;
	private Map<String, String> return_map;

	/**
	 * Set to the current screen in onCreate and not cleared anywhere in this class.
	 */
	public static LoginActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instance = this;

		PhoneNo_EditTxt = (EditText) findViewById(R.id.PhoneNo_EditTxt);
		Password_EditTxt = (EditText) findViewById(R.id.Password);

		cancel_btn = (TextView) findViewById(R.id.cancle_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		forgetPwd_btn = (TextView) findViewById(R.id.forgetPwd_btn);
		forgetPwd_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgetPwdActivity.class);
				startActivity(intent);
			}
		});
		register_btn = (TextView) findViewById(R.id.register_btn);
		register_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press finishes the screen. Returning false reports the
		// key event as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	class MyAsync extends AsyncTask<Void, Void, String> {
		private String Phone, Password, JPushID, Longitude, Latitude;

		public MyAsync(String Phone, String Password, String JPushID,
					   String Longitude, String Latitude) {
			this.Phone = Phone;
			this.Password = Password;
			this.JPushID = JPushID;
			this.Longitude = Longitude;
			this.Latitude = Latitude;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(LoginActivity.this, getResources()
					.getString(R.string.app_tip), getResources().getString(
					R.string.getting_prepayid));
		}

		@Override
		protected String doInBackground(Void... m) {
			// Runs before the login call so that Token is already set when the handler saves it.
			initRongYun(Phone);
			return_map = AccessInterface.Login(PhoneNo, Password, JPushID,
					Longitude, Latitude);
			// The handler is created with the activity on the main thread, so message 0 is handled
			// there rather than on this worker. The returned string is ignored by onPostExecute.
			handler.sendEmptyMessage(0);

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	@SuppressWarnings("deprecation")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					try {
						if (null != dialog) {
							dialog.dismiss();
						}
						// A missing map or a non-numeric Code throws and ends in the network-error
						// toast below. Any positive code counts as a successful login.
						int code = Integer.valueOf(return_map.get("Code"));
						if (code > 0) {
							Toast.makeText(getApplicationContext(),
									return_map.get("Message"),
									Toast.LENGTH_LONG).show();

							SharedPreferences loginInfoSp = getSharedPreferences(
									"LoginInfo", MODE_PRIVATE);
							SharedPreferences.Editor sp_editor = loginInfoSp
									.edit();
							sp_editor.putString("PhoneNo", PhoneNo);
							// Stores an MD5 hash of the phone number concatenated with the
							// password, not the password itself.
							sp_editor.putString("Password", MD5.string2MD5(PhoneNo + Password));
							sp_editor.putBoolean("Status", true);
							sp_editor.putString("Token", Token);
							// commit writes synchronously before finish closes the screen.
							sp_editor.commit();
							finish();
						} else {
							// On a rejected login both fields are cleared and the server's message
							// is shown.
							PhoneNo_EditTxt.setText("");
							Password_EditTxt.setText("");
							Toast.makeText(getApplicationContext(),
									return_map.get("Message"),
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "网络异常,请求数据失败!",
								Toast.LENGTH_LONG).show();
					}

					break;
			}
			super.handleMessage(msg);
		}
	};

	public void login_btn(View view) {

		if (!CheckInternet.IsHaveInternet(LoginActivity.this)) {
			Toast.makeText(getApplicationContext(),
					com.obnorio.hanetong.R.string.Net_Unavailable,
					Toast.LENGTH_LONG).show();
		} else {
			PhoneNo = PhoneNo_EditTxt.getText().toString();
			Password = Password_EditTxt.getText().toString();

			if (PhoneNo != null && !PhoneNo.equals("")) {
				// Accepts exactly eleven digits starting with 1. For example, 13812345678 matches,
				// while the ten-digit 1381234567 and the twelve-digit 138123456789 do not.
				Pattern p1 = Pattern.compile("^((1[0-9]))\\d{9}$");
				Matcher m1 = p1.matcher(PhoneNo);
				if (!m1.matches()) {
					PhoneNo_EditTxt.setText("");
					Toast.makeText(LoginActivity.this,
							R.string.telephone_format, Toast.LENGTH_LONG)
							.show();
				} else {
					if (Password != null && !Password.equals("")) {
						// Passwords of one to five characters are rejected here, and an empty one
						// is caught by the else branch below.
						if (Password.length() < 6) {
							Password_EditTxt.setText("");
							Toast.makeText(LoginActivity.this,
									"密码至少为6位！", Toast.LENGTH_LONG)
									.show();
						} else {
							// 初始化聊天token
							new MyAsync(PhoneNo, Password,
									JPushInterface.getRegistrationID(LoginActivity.this), ParameterConfig.Longitude, ParameterConfig.Latitude)
									.execute();
						}
					} else {
						Password_EditTxt.setText("");
						Toast.makeText(LoginActivity.this, R.string.pass_null,
								Toast.LENGTH_LONG).show();
					}

				}
			} else {
				Toast.makeText(this, R.string.telephone_null, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	private void initRongYun(String PhoneNo) {
		String data = AccessInterface.GetRongYToken(PhoneNo);

		// Unescapes a JSON object that arrives as a string value. For example,
		// {"data":"{\"token\":\"t\"}"} becomes {"data":{"token":"t"}}, so data can be read as an
		// object.
		data = data.replace("\\", "").replace("}\"", "}").replace("\"{", "{");

		try {
			JSONObject json = new JSONObject(data);
			JSONObject data1 = json.getJSONObject("data");
			Token = data1.getString("token");
		} catch (JSONException e) {
			// On malformed JSON, Token keeps its previous value and login still proceeds.
			e.printStackTrace();
		}
	}
}
