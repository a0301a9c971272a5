/*
 * Shows a message in a load_info_progress dialog and dismisses it on request. The single static
 * field keeps only the latest dialog, so after two calls to ShowProgressBar, CloseProgressBar
 * dismisses only the second.
 */
package com.obnorio.hanetong.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.obnorio.hanetong.R;

public class ProgressCircle {

	private static AlertDialog dialog ;
	
	public static void ShowProgressBar(Activity context, String Msg){
		View view = context.getLayoutInflater().inflate(R.layout.load_info_progress, null);
		TextView content = (TextView) view.findViewById(R.id.Content);
		content.setText(Msg);
		dialog = new AlertDialog.Builder(context)
			.setView(view)
			.show();
	}
	
	public static void CloseProgressBar(){
		if(dialog != null) dialog.dismiss();
	}
	
}
