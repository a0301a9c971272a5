/*
 * Lets the user rate and review an order. The order ID comes from the launching intent's "OrderID"
 * extra, and the save button reads the review text and star rating and starts an OrderAssessAsync
 * task. The task sends them through AccessInterface.AddCarOrderComment off the UI thread, stores
 * the raw reply in its result field and posts message 0 to its handler. The handler was created on
 * the UI thread when the task was built, so it parses the reply there and shows the reply's
 * message. When the reply's Code is "1", it also sets OrderListActivity.flag, opens
 * OrderListActivity and closes this screen.
 */
package com.obnorio.hanetong.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.web_service.AccessInterface;

import org.json.JSONObject;

public class OrderAssessActivity extends ActionBarActivity {

	private ImageButton assess_back;
	private Button save_info;
	private EditText assess_content;
	private ActionBar actionBar;
	private String OrderID;
	private RatingBar ratingBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_assess);
		
		actionBar = getSupportActionBar();
		actionBar.hide();
		assess_back = (ImageButton) findViewById(R.id.assess_back);
		assess_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		save_info = (Button) findViewById(R.id.save_info);
		assess_content = (EditText) findViewById(R.id.assess_content);
		ratingBar = (RatingBar) findViewById(R.id.ShopGrade);
		OrderID = getIntent().getStringExtra("OrderID");

		save_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String Content = assess_content.getText().toString();
				
				// An empty review stops here with a toast and no request is sent; text made only
				// of spaces is not empty and is sent.
				if(Content.equals("")){
					Toast.makeText(OrderAssessActivity.this, "请先输入点评内容！",Toast.LENGTH_LONG).show();					
				}else{
					// The rating is truncated to a whole number before it becomes text, so 3.5
					// stars is sent as "3".
					String Rating = String.valueOf((int)ratingBar.getRating());
					OrderAssessAsync assessAsync = new OrderAssessAsync(OrderID,Rating, Content);
					assessAsync.execute();					
				}
			}
		});
	}
	
	//读取网络数据
	class OrderAssessAsync extends AsyncTask<Void, Void, String>{
		
		/**
		 * Written in doInBackground just before message 0 is posted, so the handler always reads
		 * the finished reply.
		 */
		private String result;

		//Handler消息处理
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					try{
						//解析Json数据
						JSONObject jsonObject  = new JSONObject(result);
						// The "code" value is read as text and parsed again as its own JSON object
						// to reach its "Code" and "Message" fields.
						JSONObject codeObject = new JSONObject(jsonObject.getString("code"));
						
						String code = codeObject.getString("Code");
	                    // Only "1" navigates away; any other code leaves this screen open, and the
	                    // reply's message is shown in both cases.
	                    if (code.equals("1")) {
	                    	//跳转页面
	                    	OrderListActivity.flag = true;
	                    	Intent intent = new Intent();
	                    	intent.setClass(OrderAssessActivity.this, OrderListActivity.class);
	                    	startActivity(intent); 
	                    	finish();
						}
	                    Toast.makeText(OrderAssessActivity.this,codeObject.getString("Message"),Toast.LENGTH_LONG).show();
						
					}catch(Exception ex){
						System.out.println("OrderDetailAsync异常:"+ex.toString());
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

		private String OrderID;
		private String Rating;
		private String Content;

		public OrderAssessAsync(String OrderID,String Rating,String Content) {
			this.OrderID = OrderID;
			this.Rating = Rating;
			this.Content = Content;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// The reply reaches the UI thread through the result field and the handler, not
			// through this method's return value.
			result = AccessInterface.AddCarOrderComment(OrderID, Rating, Content);
			handler.sendEmptyMessage(0);
			return "";
		}
				
		@Override
		  protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
		
	}
	
}
