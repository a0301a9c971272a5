/*
 * Collects a name, phone, neighborhood and detailed address, validates them on the UI thread,
 * submits them from MyAsyncTask and reports the server reply through a Handler. Tapping the
 * neighborhood field sets ParameterConfig.ServiceOrDistrict to 1 and opens MycityActivity; on
 * return, onRestart copies the chosen name from ParameterConfig into that field. The form strings
 * and result are fields shared by the click listener, the task and the handler, so the task sends
 * the values captured at submit time and the handler parses the reply the task wrote.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.model.ParameterConfig;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends Activity {

	ImageButton commit;

	TextView address_tv_neighborhood;
	EditText et_name, et_phone, et_address;
	
	String name = "";
	String phone = "";
	String address = "";
	String neighborhood = "";

	/**
	 * Raw reply written by MyAsyncTask; it is empty after a failed call, which makes the handler's
	 * JSON parse throw and show the network error toast.
	 */
	String result = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addaddress);
		init();

	}

	private void init() {
		commit = (ImageButton) findViewById(R.id.address_ib_addaddress);
		et_name = (EditText) findViewById(R.id.address_et_name);
		et_phone = (EditText) findViewById(R.id.address_et_phone);
		et_address = (EditText) findViewById(R.id.address_et_address);
		address_tv_neighborhood = (TextView) findViewById(R.id.address_tv_neighborhood);
		address_tv_neighborhood.setTextColor(Color.BLACK);

		address_tv_neighborhood.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Value 1 makes onRestart fill the field from VillageName when this screen
				// returns.
				ParameterConfig.ServiceOrDistrict = 1;
				startActivity(new Intent(AddAddressActivity.this,
						MycityActivity.class));
			}
		});
		commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				name = et_name.getText() + "";
				phone = et_phone.getText() + "";
				address = et_address.getText() + "";
				// Checks run in order: network, name, phone, phone format, neighborhood, then
				// detailed address; the first failure shows a toast and nothing is sent.
				if (!CheckInternet.IsHaveInternet(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), R.string.Net_Unavailable, Toast.LENGTH_LONG)
							.show();
				} else {
					if (name.trim().equals("")) {
						Toast.makeText(
								getApplicationContext(),
								"姓名不能为空!",
								Toast.LENGTH_SHORT).show();
					} else {
						if (phone.trim().equals("")) {
							Toast.makeText(
									getApplicationContext(),
									"电话不能为空!",
									Toast.LENGTH_SHORT).show();
						} else {
							// Accepts exactly 11 digits starting with 1: 10000000000 passes, while
							// 20000000000 or any 10-digit string fails.
							Pattern p1 = Pattern
									.compile("^((1[0-9]))\\d{9}$");
							Matcher m1 = p1.matcher(phone);
							if(!m1.matches()){
								Toast.makeText(AddAddressActivity.this, R.string.telephone_format, Toast.LENGTH_LONG).show();
							}else if(!(address_tv_neighborhood.getText()+""
									.trim()).equals("")){
								if(address.trim().equals("")){
									Toast.makeText(
											getApplicationContext(),
											"详细地址不能为空!",
											Toast.LENGTH_SHORT).show();
								}else{
									neighborhood = address_tv_neighborhood.getText()+"";
									// The neighborhood text is captured just before the task
									// starts, so the request uses what was shown at submit time.
									new MyAsyncTask().execute();
								}
							}else {
							Toast.makeText(
									getApplicationContext(),
									"小区不能为空!",
									Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				

			}
		});

	}

	class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// When offline, message 1 is queued, but the request still runs and message 0 follows.
			if (!CheckInternet
					.IsHaveInternet(getApplicationContext())) {
				handler.sendEmptyMessage(1);
			}
			
			try {
				SharedPreferences preferences = getSharedPreferences(
						"LoginInfo", Context.MODE_PRIVATE);
				// Empty string when no login number was stored.
				String UserId = preferences.getString("PhoneNo", "");
				result = AccessInterface.addAddress(UserId, name, phone, neighborhood,
						address, "", 1);
				
			} catch (Exception e) {
				result = "";
			}
			
			// Sent whether or not the call above threw; the handler then reads the reply.
			handler.sendEmptyMessage(0);
			return null;
		}

	}

	/**
	 * Created on the main thread, so its toasts and finish() run there; message 0 means result
	 * holds the reply and 1 means no network.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Only a reply with a positive Code saved the address; otherwise the form stays.
				try {
					JSONObject code = new JSONObject(result).getJSONObject("code");
					if (code.getInt("Code") > 0) {
						Toast.makeText(getApplicationContext(), "添加成功",
								Toast.LENGTH_LONG).show();
						AddAddressActivity.this.finish();
					} else {
						Toast.makeText(getApplicationContext(), code.getString("Message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(),
							"网络异常", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				Toast.makeText(getApplicationContext(),
						R.string.Net_Unavailable, Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	public void addaddress_finish(View v) {
		finish();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// DistrictTo becomes 1 on every restart, whichever picker was used.
		ParameterConfig.DistrictTo = 1;
		// ServiceOrDistrict chooses which ParameterConfig name fills the field; an empty name
		// keeps the current text.
		if (ParameterConfig.ServiceOrDistrict == 1) {
			if (!(ParameterConfig.VillageName.equals(""))) {
				address_tv_neighborhood.setText(ParameterConfig.VillageName);
			}

		} else {
			if (ParameterConfig.ServiceOrDistrict == 0) {
				if ((!ParameterConfig.ServiceName.equals(""))) {
					address_tv_neighborhood.setText(ParameterConfig.ServiceName);
				}
			}
		}
	}

}
