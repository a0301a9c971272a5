/*
 * Collects a contact name, phone, service point and detailed address and submits them as an
 * address entry of type 0. Tapping the service point field sets ParameterConfig.ServiceOrDistrict
 * to 0 and opens MyEstate. On return, onRestart copies ServiceName and ServiceAddress from
 * ParameterConfig into the service point and address fields. Submission validates the fields, then
 * calls AccessInterface.addAddress from the click listener itself. It parses the reply's code and
 * closes the screen only when Code is positive.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import org.json.JSONObject;

public class AddServeActivity extends Activity {
	ImageButton commit;
	TextView serve_tv_neighborhood;
	EditText et_name, et_phone, et_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addserve);
		init();

	}

	private void init() {
		commit = (ImageButton) findViewById(R.id.serve_ib_addserve);
		et_name = (EditText) findViewById(R.id.serve_et_name);
		et_phone = (EditText) findViewById(R.id.serve_et_phone);
		et_address = (EditText) findViewById(R.id.serve_et_address);
		serve_tv_neighborhood = (TextView) findViewById(R.id.serve_tv_neighborhood);
		serve_tv_neighborhood.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Value 0 makes onRestart read ServiceName and ServiceAddress instead of
				// VillageName.
				ParameterConfig.ServiceOrDistrict = 0;
				startActivity(new Intent(AddServeActivity.this, MyEstate.class));
			}
		});
		commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = et_name.getText()+"".trim();
				String phone = et_phone.getText()+"".trim();
				String address = et_address.getText()+"".trim();
				// Checks run in order: network, name, phone format, empty phone, service point,
				// then address. An empty phone already fails the pattern, so it gets the format
				// toast.
				if (!CheckInternet.IsHaveInternet(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), R.string.Net_Unavailable, Toast.LENGTH_LONG)
							.show();
				} else {
					if(name.trim().equals("")){
						Toast.makeText(getApplicationContext(), "姓名不能为空!", Toast.LENGTH_SHORT).show();
					}else{
						// Exactly 11 digits with a leading 1.
						Pattern p1 = Pattern
								.compile("^((1[0-9]))\\d{9}$");
						Matcher m1 = p1.matcher(phone);
						if(!m1.matches()){
							Toast.makeText(AddServeActivity.this, R.string.telephone_format, Toast.LENGTH_LONG).show();
						}else{
							if(phone.trim().equals("")){
								Toast.makeText(getApplicationContext(), "电话不能为空!", Toast.LENGTH_SHORT).show();
							}else{
								if((serve_tv_neighborhood.getText()+"".trim()).equals("")){
									Toast.makeText(getApplicationContext(), "服务点不能为空!", Toast.LENGTH_SHORT).show();
								}else{
									if(address.trim().equals("")){
										Toast.makeText(getApplicationContext(), "详细地址不能为空!", Toast.LENGTH_SHORT).show();
									}else{
										// From here the button stays disabled, including when the
										// reply reports failure or an exception is caught.
										commit.setEnabled(false);
										try {
											String UserId;
											SharedPreferences preferences = getSharedPreferences(
													"LoginInfo",
													Context.MODE_PRIVATE);
											UserId = preferences.getString("PhoneNo", "");
											// Neighborhood is sent empty and the service point
											// name fills the next slot with type 0, while
											// AddAddressActivity sends its neighborhood with type
											// 1.
											JSONObject code = new JSONObject(AccessInterface.addAddress(UserId, name, phone, "",
													address,serve_tv_neighborhood.getText()+"", 0)).getJSONObject("code");
											// Only a positive Code saved the address; otherwise the form stays.
											if (code.getInt("Code") > 0) {
												Toast.makeText(getApplicationContext(), "添加成功!", Toast.LENGTH_LONG).show();
												finish();
											} else {
												Toast.makeText(getApplicationContext(), code.getString("Message"), Toast.LENGTH_LONG).show();
											}
										} catch (Exception e) {
											Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
					}
					
				}
			}
		});

	}

	public void addserve_finish(View v) {
		switch (v.getId()) {
		case R.id.addserve_finish:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Does nothing for either id; submission runs through the listener set in init().
	 */
	public void addserve(View v) {
		switch (v.getId()) {
		case R.id.serve_ib_addserve:

			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// DistrictTo becomes 1 on every restart, whichever picker ran.
		ParameterConfig.DistrictTo = 1;
		if (ParameterConfig.ServiceOrDistrict == 1) {
			if (!(ParameterConfig.VillageName.equals(""))) {
				serve_tv_neighborhood.setText(ParameterConfig.VillageName);
			}

		} else {
			// An empty ServiceName leaves both fields as they were.
			if (ParameterConfig.ServiceOrDistrict == 0) {
				if ((!ParameterConfig.ServiceName.equals(""))) {
					serve_tv_neighborhood.setText(ParameterConfig.ServiceName);
					et_address.setText(ParameterConfig.ServiceAddress);
				}
			}
		}
	}
}
