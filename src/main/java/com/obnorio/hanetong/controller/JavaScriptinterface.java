/*
 * Bridge object whose @JavascriptInterface methods a WebView page can call to show toasts and run
 * a lottery draw. GetGift fetches a draw result and caches the gift fields and the remaining
 * count. GotoLottery then starts a three-second TimeCount, whose onFinish uses those cached fields
 * to open LotteryActivity. timeFlag lets only one GetGift through until a draw finishes or fails
 * to parse, and flag stops a second timer from starting while one runs.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.activity.LotteryActivity;
import com.obnorio.hanetong.web_service.AccessInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js接口
 * 
 */
public class JavaScriptinterface {
	private Context mContext;
	String GiftUrl;
	int GiftId;
	int GiftType;
	String GiftName;
	int count;
	private boolean flag=true,timeFlag=true;
	private TimeCount time;
	/**
	 * 构造方法
	 * 
	 * @param c
	 *            上下文
	 */
	public JavaScriptinterface(Context c) {
		mContext = c;
	}

	/** js可访问的函数 */
	@JavascriptInterface
	public void showToast(String toast) {
		System.out.println("正在调用showToast");
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public String showAppContent() {
		System.out.println("正在调用showAppContent");
		return "我是小林";
	}

	@JavascriptInterface
	public String GetGift() throws InterruptedException {
		if(!CheckInternet.IsHaveInternet(mContext)){
			Toast.makeText(mContext, R.string.Net_Unavailable, Toast.LENGTH_LONG).show();
			return null;
		}
		if(timeFlag){
			timeFlag=false;
		// The phone number comes from the LoginInfo preferences and is empty when absent. When
		// data.giftInfo is the string "null", only count is stored and null is returned. A
		// JSONException resets timeFlag so the page may retry.
		String result=AccessInterface.Sweepstakes(mContext.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).getString("PhoneNo", ""));
     	try {
				JSONObject jsonData=new JSONObject(result).getJSONObject("data");
			    if(!jsonData.getString("giftInfo").equals("null")){
			    	JSONObject giftInfo=jsonData.getJSONObject("giftInfo");
			    	GiftId=giftInfo.getInt("GiftId");
			    	GiftUrl=giftInfo.getString("GiftUrl");
			    	GiftType=giftInfo.getInt("GiftType");
			    	GiftName=giftInfo.getString("GiftName");
			    	count=jsonData.getInt("count");
			    	//返回gift
			        return "" + GiftId;
			    }
			    count=jsonData.getInt("count");
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println(e.toString());
			timeFlag=true;
		}
		}
		//没有结果
		return null;
	}

	@JavascriptInterface
	public void GotoLottery() {

		// Only after a GetGift that got its reply parsed.
		if(flag&&!timeFlag){
        flag=false;
	    time = new TimeCount(3000,3000);//构造CountDownTimer对象 
	    time.start();
		}
	}
	class TimeCount extends CountDownTimer {       
		public TimeCount(long millisInFuture, long countDownInterval) {           
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔       
			}        
		@Override       
		public void onFinish() {//计时完毕时触发          
			time.cancel();
			flag=true;
			// count is the value from the last GetGift reply. At 0, flag stays false, so
			// GotoLottery stays blocked. Otherwise the toast shows count minus one (3 shows 2),
			// and timeFlag is reset so the next GetGift may run.
			if(count==0){
				Toast.makeText(mContext, "您已经没有次数了", Toast.LENGTH_SHORT).show();
				flag=false;
			}else{
			Toast.makeText(mContext, "您还剩"+(count-1)+"次", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(mContext, LotteryActivity.class);
			// Every extra is passed as a string, the int fields included.
			intent.putExtra("GiftId",""+GiftId);
			intent.putExtra("GiftUrl",""+GiftUrl);
			intent.putExtra("GiftName",""+GiftName);
			intent.putExtra("GiftType",""+GiftType);
			intent.putExtra("count",""+count);
			mContext.startActivity(intent);
			timeFlag=true;
			}
			}        
		@Override       
		public void onTick(long millisUntilFinished) {
			
			}   
		}

	
}
