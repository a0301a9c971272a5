/*
 * Shows a static screen; setting_finish has the View signature a layout onClick needs and closes
 * it.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obnorio.hanetong.R;

public class NewFunction extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newfunction);
		
	}
	public void setting_finish(View view){
		finish();
	}
}
