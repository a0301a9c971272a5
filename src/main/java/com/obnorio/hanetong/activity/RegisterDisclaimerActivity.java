/*
 * Shows the registration disclaimer layout; login_reback_btn, a View-taking click handler not
 * wired in this class, closes it to go back.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obnorio.hanetong.R;

public class RegisterDisclaimerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_disclaimer);
	}
	
	public void login_reback_btn(View v){
		finish();
	}
}
