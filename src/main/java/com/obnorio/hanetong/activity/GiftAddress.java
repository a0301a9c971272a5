/*
 * Shows the name, phone and address passed in the launching Intent. On commit, it sends the
 * logged-in phone number from the LoginInfo preferences, together with the gift number, phone and
 * address, to AccessInterface.addGiftAddress. It then closes itself and opens GiftInfoActivity.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.web_service.AccessInterface;

/**
 * 礼品地址类,设置邮递地址
 */
public class GiftAddress extends Activity {
	TextView nameTv, phoneTv, addressTv;
	ImageButton commitIb;
	String nameString, phoneString, addressString, giftNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_giftaddress);
		Intent intent = getIntent();
		nameString = intent.getStringExtra("name");
		phoneString = intent.getStringExtra("phone");
		addressString = intent.getStringExtra("address");
		// All four extras are read once here. nameString is only displayed and is not sent with
		// the commit.
		giftNo = intent.getStringExtra("GiftNo");
		init();
		nameTv.setText("姓名:" + nameString);
		phoneTv.setText("电话:" + phoneString);
		addressTv.setText("详细地址:" + addressString);
		commitIb.setOnClickListener(new View.OnClickListener() {
				@Override
					public void onClick(View v) {
					if (!CheckInternet.IsHaveInternet(GiftAddress.this)) {
						Toast.makeText(getApplicationContext(),
								R.string.Net_Unavailable, Toast.LENGTH_LONG)
								.show();
					} else {
						try {
							SharedPreferences sp = getSharedPreferences(
									"LoginInfo", Context.MODE_PRIVATE);
							// The first argument is the PhoneNo saved under LoginInfo, or "" when
							// none is stored. The other three values are trimmed before sending.
							AccessInterface.addGiftAddress(
									sp.getString("PhoneNo", ""), giftNo.trim(),
									phoneString.trim(), addressString.trim());
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "网络异常",
									Toast.LENGTH_LONG).show();
						}
						// This runs after the try whether or not the call threw, so the user
						// always leaves for GiftInfoActivity, even after the error toast.
						finish();
						Intent intent = new Intent(GiftAddress.this,
								GiftInfoActivity.class);
						startActivity(intent);
					}
				}
			});
	}

	private void init() {

		nameTv = (TextView) findViewById(R.id.giftadd_name);
		phoneTv = (TextView) findViewById(R.id.giftadd_phone);
		addressTv = (TextView) findViewById(R.id.giftadd_address);
		commitIb = (ImageButton) findViewById(R.id.giftadd_commit);
	}
	
	/**
	 * Public, with a single View parameter, the shape of a layout onClick handler. It closes the
	 * screen only for the giftaddress_finish view.
	 */
	public void giftaddress_finish(View v) {
		if (v.getId() == R.id.giftaddress_finish) {
			finish();
		}
	}
}
