/*
 * Shows the about screen; aboute_finish closes it when given the view whose id is aboute_finish
 * and ignores any other view.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obnorio.hanetong.R;

public class AboutEActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboute);
	}

	public void aboute_finish(View v) {
		switch (v.getId()) {
		case R.id.aboute_finish:
			finish();
			break;

		default:
			break;
		}
	}
}
