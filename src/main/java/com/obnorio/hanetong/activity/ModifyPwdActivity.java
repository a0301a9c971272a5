/*
 * Lets a user set a new password, using the phone number and verification code passed in by the
 * Intent. reset checks the network, then both password fields, then calls resetPass and waits for
 * its result inside the click handler. resetPass signs the three request fields, posts them
 * through AjaxHandler and flattens the JSON reply into a map. When the returned Code is positive,
 * the login details are saved and CloseActivity finishes this page together with any
 * forgot-password, login or register page still open.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.web_service.AjaxHandler;
import com.obnorio.hanetong.web_service.MD5;
import com.obnorio.hanetong.web_service.RSA;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 忘记密码
 *
 */
public class ModifyPwdActivity extends Activity {

	private EditText p1, p2;
	private Button ok;
	private TextView back;
	/**
	 * Taken from the phoneNo extra; sent as the phone number and used as the stored login name.
	 */
	private String phone;
	/**
	 * Verification code from the yanStr extra, sent as ValidateCode.
	 */
	private String yan;
	private Context context;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		this.context = this;
		Intent intent = getIntent();
		phone = intent.getStringExtra("phoneNo");
		yan = intent.getStringExtra("yanStr");
		ok = (Button) findViewById(R.id.mod_pass_ok);
		p1 = (EditText) findViewById(R.id.pass1);
		p2 = (EditText) findViewById(R.id.pass2);
		back = (TextView) findViewById(R.id.cancle_btn_mod);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				reset();

			}
		});
	}

	/**
	 * Checks run in order: network, empty fields, minimum length, match. Each failed check shows a
	 * toast and stops before any request is made.
	 */
	private void reset() {
		if(!CheckInternet.IsHaveInternet(this)){
			Toast.makeText(getApplicationContext(), R.string.Net_Unavailable, 
					Toast.LENGTH_LONG).show();
		}else{
			String pass1 = p1.getText().toString();
			String pass2 = p2.getText().toString();
			if (null == pass1 || pass1.equals("") || null == pass2 || pass2.equals("")) {
				Toast.makeText(this, R.string.pass_null, Toast.LENGTH_LONG)
						.show();
				return;
			}
			// Both entries need six or more characters; for example, a five-character "abc12"
			// clears both fields and stops.
			if (pass1.length() < 6 || pass2.length() < 6) {
				p1.setText("");
				p2.setText("");
				Toast.makeText(this, R.string.pass_min, Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (!pass1.equals(pass2)) {
				p1.setText("");
				p2.setText("");
				Toast.makeText(this, R.string.pass_no_same, Toast.LENGTH_LONG)
						.show();
				return;
			}
			try {
				// 重置密码
				Map<String, String> return_map = resetPass(phone, pass1, yan, context);
				// If resetPass failed, the map has no Code, Integer.valueOf(null) throws
				// NumberFormatException, and the catch below shows the error toast.
				int code = Integer.valueOf(return_map.get("Code"));
				Toast.makeText(getApplicationContext(), return_map.get("Message"), Toast.LENGTH_LONG).show();
				// A positive Code means success. The stored password is the MD5 of phone followed
				// by password, not the hash that was sent. Status true is the flag
				// LogisticsServiceActivity reads to skip the login screen.
				if (code > 0) {
					// 保存密码
					SharedPreferences sp_login = getSharedPreferences(
							"LoginInfo", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp_login.edit();
					editor.putString("PhoneNo", phone);
					editor.putString("Password", MD5.string2MD5(phone + pass1));
					editor.putBoolean("Status", true);
					editor.commit();
					CloseActivity();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "网络异常,请求数据失败!",
						Toast.LENGTH_LONG).show();
			}
		}		
	}

	/**
	 * 关闭Activity
	 */
	public void CloseActivity(){
		// Each check is needed because a page that was never opened leaves its static instance
		// null.
		if(ForgetPwdActivity.instance!=null){  // 关闭找回密码页面
			ForgetPwdActivity.instance.finish();
		}
		if(LoginActivity.instance!=null){  // 关闭登录页面
			LoginActivity.instance.finish();
		}
		if(RegisterActivity.instance!=null){  // 关闭注册页面
			RegisterActivity.instance.finish();
		}
		finish();
	}

	/**
	 * 重置密码
	 */
	public Map<String, String> resetPass(String PhoneNo, String Password,String ValidateCode,
			Context context) {
		// Holds data, Code and Message when the reply parses; on any failure it is returned partly
		// filled or empty.
		Map<String, String> return_map = new HashMap<String, String>();// 返回值
		try {
			// Keys are lowercased and sorted ascending to newpassword, phoneno, validatecode,
			// which fixes their order in the signed string.
			String[] arr = new String[] {"PhoneNo".toLowerCase(),"NewPassword".toLowerCase(),"ValidateCode".toLowerCase()};
			/**
			 * 参数按照名称升序排序
			 */
			 Arrays.sort(arr);
			String url_api = "http://203.0.113.10:8006/Account/UserForgetPwd/";
			AjaxHandler ajxaManager = new AjaxHandler(url_api, "utf-8");
			String result = "";
			Map<String, String> map = new HashMap<String, String>();
			map.put("PhoneNo".toLowerCase(), PhoneNo);
			map.put("NewPassword".toLowerCase(), MD5.string2MD5(Password));
			map.put("ValidateCode".toLowerCase(),ValidateCode);
			String temp_sign = "";
	        for (int i = 0; i < arr.length; i++)  
	        {  
	        	// Fields with a null value are left out. With all three present, the string
	        	// becomes "newpassword=…&phoneno=…&validatecode=…&", ending in a trailing
	        	// ampersand.
	        	if(map.get(arr[i])!="" && map.get(arr[i])!=null){
	        		temp_sign+=arr[i]+"="+map.get(arr[i])+"&";
	        	}	
	        }
			// The encrypted string is sent as a fourth field, sign, next to the three plain
			// fields.
			map.put("sign",RSA.encrypt(temp_sign));
			result = ajxaManager.post(map);
			// 提取返回值Code form json
			JSONObject jsonObject = new JSONObject(result);
			return_map.put("data", jsonObject.getString("data"));
			// The code field holds a JSON object as a string, so it is parsed a second time to
			// read Code and Message.
			jsonObject = new JSONObject(jsonObject.getString("code"));
			return_map.put("Code", jsonObject.getString("Code"));
			return_map.put("Message", jsonObject.getString("Message"));
		} catch (Exception e) {
			// Any failure in building, posting or parsing ends here.
			Toast.makeText(getApplicationContext(), R.string.noNetWork, Toast.LENGTH_LONG).show();
			Log.v("tag", e.toString());
		}
		return return_map;
	}
}
