/*
 * Fetches one order's details for a phone number on a background thread, parses the JSON reply and
 * opens OrderDetailActivity with it. doInBackground stores the raw reply in the shared result
 * field and posts message 0 to the Handler. The handler builds one MyGift.OrderDetailInfo from the
 * first element of the reply's "data" array, turning coded fields into display text, and starts
 * the activity with the list as an extra. If parsing fails, the error is printed and no activity
 * is started.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.obnorio.hanetong.activity.OrderDetailActivity;
import com.obnorio.hanetong.bean.MyGift;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailAsync extends AsyncTask<Void, Void, String>{
	private String Phone;
	private String Order_ID;
	private String Order_Status;
	private String result;
	private Context context;
	private ArrayList<MyGift.OrderDetailInfo> orderDetailInfos = new ArrayList<MyGift.OrderDetailInfo>();
	
	/**
	 * A Handler built without a Looper binds to the thread that constructs it, so the task must be
	 * created on the main thread for handleMessage to run there and start the activity.
	 */
	Handler handler = new Handler() {   
	    public void handleMessage(Message msg) {   
	         switch (msg.what) {   
	         case 0: 
	        	 try{
	        		 // Cleared first so that the list passed on holds only this reply's entry.
	        		 orderDetailInfos.clear();
	        		 JSONObject jsonObject = new JSONObject(result);
		        	 JSONArray jsonArray = jsonObject.getJSONArray("data");
		        	 // The image path from the reply is appended to a fixed host and port to form
		        	 // the full image URL.
		        	 String ImagePath = "http://203.0.113.10:8006"+
		        			 jsonArray.getJSONObject(0).getString("ImagePath");
		        	 String ShopName = jsonArray.getJSONObject(0).getString("ShopBrandName")
		        			 +jsonArray.getJSONObject(0).getString("Alias");
		        	 String Address = jsonArray.getJSONObject(0).getString("Address");
		        	 String TotalPoints = jsonArray.getJSONObject(0).getString("TotalPoints");
		        	 String ShopHours = jsonArray.getJSONObject(0).getString("ShopHours");
		        	 String TelPhone = jsonArray.getJSONObject(0).getString("TelPhone");
		        	 String CarBrandName = jsonArray.getJSONObject(0).getString("Plate")
		        			 + jsonArray.getJSONObject(0).getString("Amg");
		        	 String CarNo = jsonArray.getJSONObject(0).getString("CarNo");
		        	 // The seat count has a text suffix added for display.
		        	 String CarSiteNum = jsonArray.getJSONObject(0).getString("CarSiteNum") + "人座";
		        	 String CarColor = jsonArray.getJSONObject(0).getString("CarColor");
		        	 String ParkAddress = jsonArray.getJSONObject(0).getString("ParkAddress");
		        	 String ServiceTypeName = jsonArray.getJSONObject(0).getString("ServiceTypeName");
		        	 String ServiceTime = jsonArray.getJSONObject(0).getString("ServiceTime");
		        	 String DeliveryType = jsonArray.getJSONObject(0).getString("DeliveryType");
		        	 String ShopID = jsonArray.getJSONObject(0).getString("ShopID");
		        	 // "1" and "0" become display text; any other value passes through unchanged.
		        	 if(DeliveryType.equals("1")){
		        		 DeliveryType = "是";
		        	 }
		        	 else if(DeliveryType.equals("0")){
		        		 DeliveryType = "否";
		        	 }
		        	 String PayType = jsonArray.getJSONObject(0).getString("PayType");
		        	 // Codes 1 to 3 become payment method names; any other code stays as the raw
		        	 // value.
		        	 if(PayType.equals("1")){
		        		 PayType = "支付宝支付";
		        	 }
		        	 else if(PayType.equals("2")){
		        		 PayType = "银联支付";
		        	 }
		        	 else if(PayType.equals("3")){
		        		 PayType = "微信支付";
		        	 }
		        	 
		        	 // Codes 0 to 5 map to the same six status strings that OrderAdapter colours;
		        	 // an unknown code stays raw.
		        	 String Status = jsonArray.getJSONObject(0).getString("Status");
		        	 if(Status.equals("0")) Status = "待付款";
		        	 else if(Status.equals("1")) Status = "待服务";
		        	 else if(Status.equals("2")) Status = "服务中";
		        	 else if(Status.equals("3")) Status = "待评价";
		        	 else if(Status.equals("4")) Status = "已完成";
		        	 else if(Status.equals("5")) Status = "已作废";
		        	 // Overwrites the status given to the constructor with the mapped text, which
		        	 // then fills both the third and the last constructor arguments below.
		        	 Order_Status = Status;
		        	 String ProductPrice = jsonArray.getJSONObject(0).getString("ProductPrice");
		        	 
		        	 MyGift.OrderDetailInfo orderDetailInfo = new MyGift.OrderDetailInfo(Order_ID,ShopID,Order_Status,ImagePath, ShopName, 
		        			 Address, TotalPoints, ShopHours, TelPhone, CarBrandName, CarNo, 
		        			 CarSiteNum, CarColor, ParkAddress, ServiceTypeName, ServiceTime, DeliveryType, PayType,
		        			 ProductPrice, Order_Status);
		        	 orderDetailInfos.add(orderDetailInfo);
		        	 Intent intent = new Intent();
					intent.setClass(context, OrderDetailActivity.class);
					intent.putExtra("OrderDetailInfos", orderDetailInfos);
					context.startActivity(intent);
	        	 }
	        	 catch(Exception e ){
	        		 System.out.println("OrderDetailAsync异常:"+e.toString());
	        	 }
	        	
	            break;   
	         }   
	         super.handleMessage(msg);   
	    }   
	 };
	
	public OrderDetailAsync(String Phone, String Order_ID,String Order_Status, Context context){
		this.Phone = Phone;
		this.Order_ID = Order_ID;
		this.Order_Status = Order_Status;
		this.context = context;
	}
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		// Runs on the worker thread. The reply is assigned before the message is sent, so the
		// handler reads this reply and not an earlier one.
		result = AccessInterface.GetOrderDetail(Order_ID, Phone);
		handler.sendEmptyMessage(0);
		// The returned string is not used, because all follow-up work happens in the handler.
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
	
}
