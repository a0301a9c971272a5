/*
 * Runs the first step of password recovery. The user enters a phone number and requests a
 * verification code through AccessInterface.GetValidateCode, then sends the number and the code to
 * AccessInterface.ValidateVC. When the reply's Code is positive, both values are passed in a
 * Bundle to ModifyPwdActivity. Both steps check connectivity first and test the number against the
 * same 11-digit pattern. While a code request is pending, the request button is hidden and cannot
 * be clicked, and a 60-second TimeCount writes its countdown to the show label until onFinish
 * brings the button back.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码类
 */
public class ForgetPwdActivity extends Activity implements OnClickListener{
	private TextView back,show;
	private EditText phone,yan;
	private ImageButton getYan;
	private Button next;
	/**
	 * Set to this activity in onCreate. Being public static, it keeps pointing at that object
	 * until a later onCreate replaces it.
	 */
	public static  ForgetPwdActivity instance =null;
	/**
	 * Created once in onCreate and started only from getYan. The same timer object is reused for
	 * every request.
	 */
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);  
		instance = this; 
		back = (TextView)findViewById(R.id.cancle_btn_pwd);
		show = (TextView)findViewById(R.id.show_time_pwd);
		phone = (EditText)findViewById(R.id.pwd_phone);
		yan = (EditText)findViewById(R.id.pwd_yan);
		getYan = (ImageButton)findViewById(R.id.pwd_get_yan);
		next = (Button)findViewById(R.id.next_btn);
		back.setOnClickListener(this);
		getYan.setOnClickListener(this);
		next.setOnClickListener(this);
		// 60000 ms in total, ticking every 1000 ms. onTick divides by 1000 with integer division,
		// so 59999 ms remaining shows as 59.
		time=new TimeCount(60000,1000);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. The ids not listed fall to default and do nothing.
		switch (v.getId()) {
		//返回上一界面
		case R.id.cancle_btn_pwd:
			finish();
			break;
		//获取验证码
		case R.id.pwd_get_yan:
			getYan();
			break;
		//下一步
		case R.id.next_btn:
			next();
			break;

		default:
			break;
		}
	}
	/**
	 * Order of checks: connectivity first, then an empty field, then the number format. Only a
	 * number that passes all three reaches the network call.
	 */
	private void getYan() {
		if (!CheckInternet.IsHaveInternet(this)) {
			Toast.makeText(getApplicationContext(), R.string.Net_Unavailable, Toast.LENGTH_LONG).show();
		} else {
			String phoneNo = phone.getText().toString();
			if(phoneNo!=null&&!phoneNo.equals("")) {
				// Needs a 1, one more digit, then nine digits, so 11 digits in all. 13812345678
				// matches, while 1381234567 (10 digits) or +8613812345678 fails.
				Pattern p1 = Pattern.compile("^((1[0-9]))\\d{9}$");
				Matcher m1 = p1.matcher(phoneNo);
				// A rejected number is cleared so the user types it again. The button stays
				// visible because the method returns before hiding it.
				if (!m1.matches()||phoneNo.length()<11) {
					phone.setText("");
					Toast.makeText(this, R.string.telephone_format, Toast.LENGTH_LONG).show();
					return;
				}else {
					try{
						// The button is disabled and hidden before the request. TimeCount.onFinish
						// makes it usable again, or the catch below when the request fails.
						getYan.setClickable(false);
						getYan.setVisibility(View.INVISIBLE);
						Map<String, String> map = AccessInterface.GetValidateCode(phoneNo);
						// Integer.valueOf throws NumberFormatException when Code is missing or not
						// numeric. That exception lands in the catch below, which restores the
						// button without starting the countdown.
						int code = Integer.valueOf(map.get("Code"));
						if (code > 0) {
							Toast.makeText(getApplicationContext(), map.get("Message"), Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(getApplicationContext(), "数据请求异常,收到验证码无效,请60秒之后重新获取验证码",	Toast.LENGTH_LONG).show();
						}
						// The countdown starts whether Code was positive or not. So after any
						// parsed reply, the button stays hidden for the full 60 seconds, as the
						// failure toast tells the user.
						time.start();
					}catch(Exception e){
						Toast.makeText(getApplicationContext(), "网络异常,请求数据失败!", Toast.LENGTH_LONG).show();
						getYan.setClickable(true);
						getYan.setVisibility(View.VISIBLE);
					}
				}
			}else {
				Toast.makeText(this, R.string.telephone_null, Toast.LENGTH_LONG).show();
				return;
			}
		}
	}
	/**
	 * Validates the inputs locally before any network call. Only a number that passes and a code
	 * of at least six characters are sent to ValidateVC.
	 */
	private void next() {
		if (!CheckInternet.IsHaveInternet(this)) {
			Toast.makeText(getApplicationContext(), "检测到手机未连接网络,请先打开网络", Toast.LENGTH_LONG).show();
		} else {
			String phoneNo = phone.getText().toString();
			String yanStr = yan.getText().toString();
			if(phoneNo!=null&&!phoneNo.equals("")){
				if(yanStr!=null&&!yanStr.equals("")){
					// Length is the only local check on the code: "12345" is rejected, while
					// "123456" or a longer string goes on to the server.
					if (yanStr.length()<6) {
						yan.setText("");
						Toast.makeText(getApplicationContext(), "验证码位数错误,请核对!", Toast.LENGTH_LONG).show();
						return;
					}

					//正则表达式验证手机号码格式
					Pattern p1 = Pattern.compile("^((1[0-9]))\\d{9}$");
					// The rule the code was requested under: 11 digits starting with 1, for
					// example 13812345678 or 17012345678.
					Matcher m1 = p1.matcher(phoneNo);
					if (!m1.matches()||phoneNo.length()<11) {
						phone.setText("");
						Toast.makeText(this, R.string.telephone_format, Toast.LENGTH_LONG).show();
						return;
					}
					// The Bundle carries the number and the code under the keys phoneNo and
					// yanStr. It is attached only when verification succeeds.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("phoneNo", phoneNo);
					bundle.putString("yanStr", yanStr);
					try {
						Map<String, String> return_map =AccessInterface.ValidateVC(phoneNo,yanStr);
						int code = Integer.valueOf(return_map.get("Code"));
						// The server's Message is shown for success and failure alike, before the
						// branch on Code.
						Toast.makeText(getApplicationContext(), return_map.get("Message"), Toast.LENGTH_LONG).show();
						if (code>0) {
							intent.setClass(this, ModifyPwdActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}else {
							// Only the code field is cleared on a non-positive Code. The phone
							// number stays, so the user can retype just the code.
							yan.setText("");
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "网络异常,请求数据失败!", Toast.LENGTH_LONG).show();
					}			
				}else {
					Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
					return;
				}
			}else{
				Toast.makeText(this, R.string.telephone_null, Toast.LENGTH_LONG).show();
				return;
			}
		}
	}
	/**
	 * An inner class, so its callbacks write straight to the activity's show label and getYan
	 * button.
	 */
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {
			show.setText("重新发送（"+millisUntilFinished/1000+"）");
		}

		@Override
		public void onFinish() {
			// Clears the countdown text and makes the request button visible and clickable again.
			show.setText("");
			getYan.setClickable(true);
			getYan.setVisibility(View.VISIBLE);
		}
	}
}
