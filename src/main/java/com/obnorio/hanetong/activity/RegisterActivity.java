/*
 * Runs the registration screen. The estate name, chosen in MyEstate, comes through the static
 * ParameterConfig.VillageName and is shown again on each resume. get_verifyCode asks for a
 * verification code and starts a 60-second TimeCount that hides the request button until it ends.
 * next_btn checks the network, estate, phone format, code length and password match, then calls
 * AccessInterface.Register. On a positive Code it stores the login data in the "LoginInfo"
 * preferences and opens RegisterNextActivity.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.model.ParameterConfig;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.obnorio.hanetong.web_service.MD5;

import java.util.Map;

/**
 * 注册页面
 */
public class RegisterActivity extends Activity{

	/**
	 * Holds the most recently created instance; set in onCreate.
	 */
	public static RegisterActivity instance = null;
	public EditText Phone_EditTxt = null; //电话号码
	public EditText identify_code_editTxt = null; //验证码
	public EditText Password_EditTxt = null; //密码
	public EditText SecondPassword_EditTxt = null; //二次密码
	public Button get_identify_code = null; //获取验证码按钮
	public TextView show_time = null; //显示倒计时
	public TextView back = null; //返回按钮
	public TextView name = null; //小区名称
	/**
	 * Built in onCreate with 60000 ms total and 1000 ms ticks, and started by get_verifyCode.
	 */
	private TimeCount time; //自定义计时器
	private RelativeLayout user_protocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		instance = this;

		Phone_EditTxt = (EditText) findViewById(R.id.Phone_EditTxt);
		identify_code_editTxt = (EditText)findViewById(R.id.identify_code_editTxt);
		Password_EditTxt = (EditText)findViewById(R.id.Password_EditTxt);
		SecondPassword_EditTxt = (EditText)findViewById(R.id.SecondPassword_EditTxt);
		get_identify_code = (Button)findViewById(R.id.get_identify_code);
		show_time = (TextView)findViewById(R.id.show_time);
		back = (TextView)findViewById(R.id.cancle_btn);
		name = (TextView)findViewById(R.id.estate_name);
		user_protocol = (RelativeLayout)findViewById(R.id.user_protocol);
		
		user_protocol.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterActivity.this,RegisterDisclaimerActivity.class));	
			}	
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();				
			}
		});

		time=new TimeCount(60000, 1000);
	}
	/**
	 * 更新小区名字
	 */
	@Override
	protected void onResume() {
		super.onResume();  	
		// Refreshes the estate name on every resume, so a name picked in MyEstate appears on
		// return.
		myHandler.sendEmptyMessage(0);  	
	}
	
	/**
	 * Created during activity construction, so it handles messages on that thread; message 0
	 * copies ParameterConfig.VillageName into name.
	 */
	Handler myHandler = new Handler() {   
		public void handleMessage(Message msg) {     
			switch (msg.what) {   	
	    	case 0:	
	            //更新UI     
	    		name.setText(ParameterConfig.VillageName);
	            break;      
			} 	    	    	  	    		    	
	    	super.handleMessage(msg);     
		}        
	};

	/**
	 * 跳转到我的小区页面
	 * @param v
	 */
	public void click_xiao(View v){
		// Sets both ParameterConfig flags to 1 before opening MyEstate.
		ParameterConfig.ServiceOrDistrict=1;
		ParameterConfig.DistrictTo=1;
		//跳转到选择页面
		Intent intent=new Intent(RegisterActivity.this, MyEstate.class);		
		startActivity(intent);
	}
	/**
	 * 点击下一步 将数据传值至下一页面
	 * @param v
	 */
	public void next_btn(View v){
		boolean CheckInternet_Success=CheckInternet.IsHaveInternet(RegisterActivity.this);
		if(CheckInternet_Success==false)
		{
			Toast.makeText(getApplicationContext(), R.string.Net_Unavailable, Toast.LENGTH_LONG).show();				
			return;

		}
		String community = name.getText().toString().trim();
		if(community.length() <= 0 ){
			Toast.makeText(getApplicationContext(), "请先选择我的小区", Toast.LENGTH_LONG).show();
			return;
		}
		
		final String PhoneNo = Phone_EditTxt.getText().toString().trim();

		// The length check runs first, so substring is safe; the number must be 11 characters long
		// and start with '1'. An 11-character value starting with '2' fails and the field is
		// cleared.
		if (PhoneNo.length() != 11 || PhoneNo.substring(0, 1).indexOf("1") < 0) {
			Phone_EditTxt.setText("");
			Toast.makeText(getApplicationContext(), "请先输入正确的手机号,否则无法自动获取验证码",Toast.LENGTH_LONG).show();
			return;
		}
		
		final String identify_code = identify_code_editTxt.getText().toString().trim();
		if (identify_code.length() <= 0) {
			Toast.makeText(getApplicationContext(), "请先点击获取验证码按钮",Toast.LENGTH_LONG).show();
			return;
		}
		
		// Codes shorter than 6 characters are rejected; longer ones pass.
		if (identify_code.length() < 6) {
			Toast.makeText(getApplicationContext(), "验证码位数错误,请核对!",Toast.LENGTH_LONG).show();
			return;
		}

		final String password = Password_EditTxt.getText().toString().trim();
		final String second_password = SecondPassword_EditTxt.getText().toString().trim();

		// Each password needs at least 6 characters. indexOf plus equal lengths means the two
		// strings are identical: "abc123" against "abc124" fails, and both fields are cleared.
		if ((password.length() < 6 || second_password.length() < 6)
				|| (password.indexOf(second_password) < 0 || password
						.length() != second_password.length())) {
			Password_EditTxt.setText("");
			SecondPassword_EditTxt.setText("");
			Toast.makeText(getApplicationContext(),"请检查密码和确认密码是否为一致的6-20位数字或字母",Toast.LENGTH_LONG).show();
			return;
		}
		
		try {
			Map<String, String> temp_Login_Data = AccessInterface
					.Register(PhoneNo,password, ParameterConfig.VillageNo,identify_code);

			// The server's Message is shown whether or not Code is positive.
			int return_Code = Integer.valueOf(temp_Login_Data.get("Code"));

			Toast.makeText(getApplicationContext(),temp_Login_Data.get("Message"), Toast.LENGTH_LONG).show();
			
			if (return_Code > 0) {
				SharedPreferences preferences = getSharedPreferences(
					"LoginInfo", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("PhoneNo", PhoneNo);
				// Stores the MD5 of phone number plus password, not the plain password; the plain
				// password goes only to the next activity through the intent.
				editor.putString("Password", MD5.string2MD5(PhoneNo + password));
				editor.putString("VillageName", name.getText().toString().trim());
				editor.putBoolean("Status", true);

				editor.commit();

				Intent intent = new Intent(this, RegisterNextActivity.class);
				intent.putExtra("PhoneNo", PhoneNo);
				intent.putExtra("password", password);

				startActivity(intent);
				
				
			} else {
				// On a rejected registration only the code field is cleared, so a new code must be
				// typed.
				identify_code_editTxt.setText("");
			}

		} catch (Exception e) {
			// A missing or non-numeric Code also ends up here and shows the network message.
			Toast.makeText(getApplicationContext(), "网络异常,请检查网络是否正常",Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * 获取验证码
	 * @param v
	 */
	public void get_verifyCode(View v){
		boolean CheckInternet_Success = CheckInternet.IsHaveInternet(RegisterActivity.this);
		
		if (CheckInternet_Success == false) {
			Toast.makeText(getApplicationContext(), "检测到手机未连接网络，请先打开网络！",Toast.LENGTH_LONG).show();
			return;
		}
		
		final String PhoneNo = Phone_EditTxt.getText().toString().trim();

		if (PhoneNo.length() != 11 || PhoneNo.substring(0, 1).indexOf("1") < 0) {
			Phone_EditTxt.setText("");
			Toast.makeText(getApplicationContext(), "请先输入正确的手机号,否则无法自动获取验证码",Toast.LENGTH_LONG).show();
			return;
		}

		try {
			Map<String, String> temp_Get_Data = AccessInterface.GetValidateCode(PhoneNo);

			// The countdown starts as soon as the call returns, even when Code is 0 or less, so
			// the button stays hidden for 60 s either way. An exception before this line leaves
			// the button usable.
			time.start();
			identify_code_editTxt.setText("");
											
			get_identify_code.setClickable(false);
			get_identify_code.setVisibility(View.INVISIBLE);
			
			int return_Code = Integer.valueOf(temp_Get_Data.get("Code"));
				
			if (return_Code > 0) {
				Toast.makeText(getApplicationContext(),temp_Get_Data.get("Message"), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), "数据请求异常,收到验证码无效,请60秒之后重新获取验证码",Toast.LENGTH_LONG).show();
			}
				
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "网络异常,收到验证码无效,请重新获取验证码!",Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Inner class, so its callbacks update the outer activity's button and countdown text.
	 */
	class TimeCount extends CountDownTimer {
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发				
			// When the countdown ends, the text is cleared and the request button becomes visible
			// and clickable again.
			show_time.setText("");							
			get_identify_code.setClickable(true);
			get_identify_code.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示				
			get_identify_code.setClickable(false);
			// Integer division rounds down: 59500 ms left shows 59.
			show_time.setText("重新发送（" + millisUntilFinished / 1000 + "）");
		}
	}	
}
