/*
 * Lets a logged-in user change their password and keeps a local hash of it in step with the
 * server. reset() checks the old password against the hash stored in the "LoginInfo" preferences,
 * then checks the new password typed twice. Only after every check passes does it call
 * resetPass(), which hashes the passwords, signs the sorted parameters with RSA and posts them.
 * When the server answers with a positive Code, the stored hash is replaced with one built from
 * the new password and the screen closes. saved() builds the hash the same way for both the check
 * and the update.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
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

public class ChangePwdActivity extends Activity {

	private TextView back;
	
	private Button ok;
	private EditText p3;
	/**
	 * p1 and p2 hold the new password and its confirmation; both must be at least 6 characters and
	 * equal, and p1's text is what gets sent.
	 */
	private EditText p1;
	private EditText p2;
	private Context context;
	private String phone;
	private String yan;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		
		
		
		context = this;
		Intent intent = getIntent();
		phone = intent.getStringExtra("phoneNo");
		yan = intent.getStringExtra("yanStr");
		ok = (Button) findViewById(R.id.mod_pass_ok);
		p1 = (EditText) findViewById(R.id.pass1);
		p2 = (EditText) findViewById(R.id.pass2);
		p3 = (EditText) findViewById(R.id.pass3);//原密码
		back = (TextView) findViewById(R.id.cancle_btn_mod);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				reset();
			}
		});
	}

	/**
	 * Checks run in a fixed order and the first failure shows a toast and stops. A field that is
	 * too short or wrong is cleared, but an empty one is left alone.
	 */
	private void reset(){
		if(!CheckInternet.IsHaveInternet(ChangePwdActivity.this)){
			Toast.makeText(getApplicationContext(), R.string.Net_Unavailable,
                    Toast.LENGTH_LONG).show();

		}else{
			String pass1 = p1.getText().toString();
			String pass2 = p2.getText().toString();
			String pass3 = p3.getText().toString();
			
			if(pass3 == null || pass3.equals("")){
				Toast.makeText(ChangePwdActivity.this,
						R.string.pass_null, Toast.LENGTH_LONG).show();
			}
			else if(pass3.length() < 6){
				p3.setText("");
				Toast.makeText(ChangePwdActivity.this,
						R.string.pass_min, Toast.LENGTH_LONG).show();
			}
			else if(!getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).getString("Password", "").equals(saved(pass3))){
				p3.setText("");
				Toast.makeText(ChangePwdActivity.this,
						"原始密码不正确", Toast.LENGTH_LONG).show();
			}
			else if(pass1 == null || pass1.equals("")){
				Toast.makeText(ChangePwdActivity.this,
						R.string.pass_null, Toast.LENGTH_LONG).show();
				
			}
			else if(pass1.length() < 6){
				p1.setText("");
				Toast.makeText(ChangePwdActivity.this,
						R.string.pass_min, Toast.LENGTH_LONG).show();
			}
			else if(pass2 == null || pass2.equals("")){
				Toast.makeText(ChangePwdActivity.this,
						R.string.pass_null, Toast.LENGTH_LONG).show();
			}
			else if(pass2.length() < 6){
				p2.setText("");
				Toast.makeText(ChangePwdActivity.this,
						R.string.pass_min, Toast.LENGTH_LONG).show();
			}
			else if(!pass1.equals(pass2)){
				p1.setText("");
				p2.setText("");
				Toast.makeText(ChangePwdActivity.this,
						R.string.pass_no_same, Toast.LENGTH_LONG).show();
			}
			else{
				try{
					// The phone number comes from preferences, not the intent extra. If resetPass
					// fails, its map has no "Code", so Integer.valueOf(null) throws and the catch
					// shows a second toast.
					Map<String, String> return_map = resetPass(getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).getString("PhoneNo", ""), pass3, pass1, this);
					if (Integer.valueOf(return_map.get("Code")) > 0) {
						SharedPreferences sharedPreferences = getSharedPreferences("LoginInfo",MODE_PRIVATE); 
						SharedPreferences.Editor editor = sharedPreferences.edit();
						// The new hash uses the same phone prefix as saved(), so the next change's
						// old-password check matches it.
						editor.putString("Password", saved(pass1));
						editor.commit();//提交键值对
						finish();
					}
				}catch(Exception e){

					Toast.makeText(getApplicationContext(),
							"网络异常,请求数据失败!", Toast.LENGTH_LONG).show();
					
				}
			}
		}
    	
	}

	/**
	 * 本地保存的密码: 手机号加密码的MD5, 不存明文
	 */
	private String saved(String pass) {
		try {
			// The hash is MD5 of the stored PhoneNo followed by the password, with an empty prefix
			// if PhoneNo was never saved.
			return MD5.string2MD5(getSharedPreferences("LoginInfo", MODE_PRIVATE).getString("PhoneNo", "") + pass);
		} catch (Exception e) {
			return null;
		}
	}
	
    /**
     * 修改密码
     * @param PhoneNo 手机号
     * @param OriginalPassword 原始密码
     * @param CurrentPassword 当前密码
     * @param context 上下文
     * @return
     */
    public Map<String, String> resetPass(String PhoneNo, String OriginalPassword,
            String CurrentPassword, Context context) {
        // Gets "Code" only after the reply parses, and stays empty on any failure, so callers must
        // cope with a missing key.
        Map<String, String> return_map = new HashMap<String, String>();
        try {
            //定义参数顺序
            String [] arr = new String[]{"PhoneNo".toLowerCase(),"OriginalPassword".toLowerCase(),"CurrentPassword".toLowerCase()};
            //参数排序
            Arrays.sort(arr);
            //实例化ajaxManager
            AjaxHandler ajxaManager = new AjaxHandler(
            		"http://203.0.113.10:8006/Account/UserChangePwd/", "utf-8");
            Map<String,String> map = new HashMap();
            //放入参数
            map.put("PhoneNo".toLowerCase(),PhoneNo);
            // The server receives a plain MD5 of each password, without the phone prefix used for
            // the local hash.
            map.put("OriginalPassword".toLowerCase(), MD5.string2MD5(OriginalPassword));
            map.put("CurrentPassword".toLowerCase(), MD5.string2MD5(CurrentPassword));
            
            //签名
            String temp_sign = "";
            // After sorting, the keys run currentpassword, originalpassword, phoneno. Each appends
            // key=value&, giving "currentpassword=<md5>&originalpassword=<md5>&phoneno=<phone>&"
            // with the trailing ampersand kept.
            for(int i=0; i<arr.length; i++){
                //判断取出的值不为空
                if(map.get(arr[i])!="" && map.get(arr[i])!=null ){
                    temp_sign+= arr[i]+"="+map.get(arr[i])+"&";
                }
            }
            // "sign" is added after the string is built, so it is not part of what gets signed.
            map.put("sign", RSA.encrypt(temp_sign));
            //发送请求
            String result = ajxaManager.post(map);
            JSONObject jsonObject = new JSONObject(result);
            // The reply's "code" field is itself a JSON string and is parsed again to reach Code
            // and Message.
            jsonObject = new JSONObject(jsonObject.getString("code"));
            return_map.put("Code", jsonObject.getString("Code"));

            // Only a positive Code shows the server's message. A zero or negative Code is returned
            // silently and the caller keeps the screen open.
            if(Integer.valueOf(jsonObject.getString("Code").toString()) > 0){
            	Toast.makeText(getApplicationContext(), 
        				jsonObject.getString("Message").toString(),
        	            Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        	// Any failure here, whether network, parsing or hashing, lands in this toast and
        	// returns the empty map.
        	Toast.makeText(getApplicationContext(), R.string.noNetWork,
                    Toast.LENGTH_LONG).show();
        }
        return return_map;
    }    
}
