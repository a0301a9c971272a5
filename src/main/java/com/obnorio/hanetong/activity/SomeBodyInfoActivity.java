/*
 * Shows another user's profile and lets the logged-in user chat with them, add them as a friend or
 * delete them. onCreate reads the "relation" extra. For "delete" it fills the fields from extras
 * and loads the icon with BitmapUtils. For "add" it loads the icon through MyAsync and picks the
 * add button or the delete and chat buttons from the "isfriend" extra. MyAsync downloads the icon,
 * applies for a friend or deletes one on a background thread. It stores its output in headImage or
 * result, then posts a message code to handler. handler updates the icon, or shows a toast or
 * returns to MyFriendsActivity with a "type" extra.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.MyPackage;
import com.obnorio.hanetong.controller.ImageUtil;
import com.obnorio.hanetong.controller.RoundImageView;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.lidroid.xutils.BitmapUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class SomeBodyInfoActivity extends Activity {

	private RoundImageView userIcon;
	private TextView userName, userSex, userArea;
	private ImageView relationFriend, privateChat, somebodyinfo_delete;

	/**
	 * ToUserId is the profile owner's phone number from the "userPhone" extra. FromUserId is the
	 * logged-in user's "PhoneNo" from the "LoginInfo" preferences, or empty if none is stored.
	 */
	private String ToUserId, FromUserId;

	MyPackage.SomeBodyInfo someBodyInfo = new MyPackage.SomeBodyInfo();

	/**
	 * Written by MyAsync type 0 just before it sends message 0, which reads it.
	 */
	private Bitmap headImage;

	
	/**
	 * Written by MyAsync on its background thread and read by handler. An empty string is treated
	 * as a network failure.
	 */
	private String result = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_somebodyinfo);
		init();

		final Intent intent = getIntent();

		FromUserId = getApplicationContext().getSharedPreferences("LoginInfo",
				Context.MODE_PRIVATE).getString("PhoneNo", "");
		ToUserId = intent.getStringExtra("userPhone");

		// equals is called on the extra itself, so "relation" must be present. Any value other
		// than "delete" or "add" leaves the fields and action buttons unset.
		if (intent.getStringExtra("relation").equals("delete")) {
			userName.setText(intent.getStringExtra("username").trim());
			// "True" shows 女 and "False" shows 男. Any other value leaves the sex text blank.
			if (intent.getStringExtra("usersex").trim().equals("True")) {
				userSex.setText("女");
			} else if (intent.getStringExtra("usersex").trim().equals("False")) {
				userSex.setText("男");
			}

			userArea.setText(intent.getStringExtra("userarea").trim());

			BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
			bitmapUtils.display(userIcon, intent.getStringExtra("usericon"));

			somebodyinfo_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The local conversation is removed on tap, before DeleteFriends shows its
					// confirmation dialog, so choosing cancel does not bring it back.
					RongIM.getInstance().getRongIMClient()
							.removeConversation(Conversation.ConversationType.PRIVATE, ToUserId);

					DeleteFriends(FromUserId, ToUserId);
					
				}
			});

			privateChat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RongIM.getInstance().startPrivateChat(
							SomeBodyInfoActivity.this, ToUserId,
							intent.getStringExtra("username").trim());
				}
			});
		} else if (intent.getStringExtra("relation").equals("add")) {

			userName.setText(intent.getStringExtra("username").trim());
			// In this mode the sex text is shown exactly as passed, with no True/False mapping.
			userSex.setText(intent.getStringExtra("usersex").trim());

			userArea.setText(intent.getStringExtra("userarea").trim());

			// Type 0 downloads the icon, and handler case 0 shows it as a round bitmap.
			new MyAsync(intent.getStringExtra("usericon"), 0).execute();

			if (intent.getStringExtra("isfriend").equals("true")) {

				// Resource 0 clears the chat image while its click listener below stays active.
				privateChat.setImageResource(0);
				relationFriend.setImageResource(R.drawable.f_delete2_button);
				somebodyinfo_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DeleteFriends(FromUserId, ToUserId);
					}
				});

				privateChat.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RongIM.getInstance().startPrivateChat(
								SomeBodyInfoActivity.this, ToUserId,
								intent.getStringExtra("username").trim());
					}
				});
			} else if (intent.getStringExtra("isfriend").equals("false")) {

				// Non-friends get no chat option; the shared action view becomes the add button.
				privateChat.setVisibility(View.GONE);
				relationFriend.setImageResource(R.drawable.f_add1_button);
				
				somebodyinfo_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AddFriends(FromUserId, ToUserId);
					}
				});
				
				
			}
		}
		
		// Opening MyFriendsActivity and then finishing keeps this screen out of the back stack.
		findViewById(R.id.somebodyinfo_finish).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SomeBodyInfoActivity.this, MyFriendsActivity.class);
				startActivity(intent);
				finish();
				
			}
		});

	}
	/**
	 * Back does the same as the finish button, then still passes the event on to the default
	 * handling.
	 */
	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// 监听到返回按钮点击事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent(SomeBodyInfoActivity.this,
						MyFriendsActivity.class);
				startActivity(intent);
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}
	// 添加好友
	public void AddFriends(final String FromUserId, final String ToUserId) {
		// Type 1 sends a friend application with an empty third argument; handler case 1 reports
		// the outcome.
		new MyAsync(FromUserId, ToUserId, 1).execute();
	}

	// 删除好友
	public void DeleteFriends(final String FromUserId, final String ToUserId) {
		// Only the positive button starts the type 2 delete task; the negative button just
		// dismisses the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("同时会将我从对方列表删除,不再接收此人的信息")
				.setView(null)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new MyAsync(FromUserId, ToUserId, 2).execute();
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();

		alertDialog.show();
	}
	
	private void init(){
		userIcon = (RoundImageView)findViewById(R.id.somebodyinfo_userIcon);
		userName = (TextView)findViewById(R.id.somebodyinfo_userName);
		userSex = (TextView)findViewById(R.id.somebodyinfo_userSex);
		userArea = (TextView)findViewById(R.id.somebodyinfo_userArea);
		
		// relationFriend and somebodyinfo_delete both look up R.id.somebodyinfo_delete. The image
		// set on one and the listener set on the other therefore apply to the same view.
		relationFriend = (ImageView)findViewById(R.id.somebodyinfo_delete);
		privateChat = (ImageView)findViewById(R.id.somebodyinfo_privatechat);
		somebodyinfo_delete = (ImageView)findViewById(R.id.somebodyinfo_delete);
	}


	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread. Its
	 * message codes match MyAsync's type values.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				userIcon.setImageBitmap(ImageUtil.toRoundBitmap(headImage));
				break;
			case 1:
				// Only an empty response counts as failure; any other text is taken as success and
				// opens the friends list with type "1".
				if (result.equals("")) {
					Toast.makeText(SomeBodyInfoActivity.this,
							"网络异常,添加好友失败", Toast.LENGTH_LONG)
							.show();
				} else {
					Intent intent = new Intent(SomeBodyInfoActivity.this,
							MyFriendsActivity.class);
					intent.putExtra("type", "1");
					startActivity(intent);
					finish();
				}
				break;
			case 2:
				if (result.equals("")) {
					Toast.makeText(SomeBodyInfoActivity.this,
							"网络异常,删除好友失败", Toast.LENGTH_LONG)
							.show();
				} else {
					Intent intent = new Intent(SomeBodyInfoActivity.this,
							MyFriendsActivity.class);
					intent.putExtra("type", "2");
					startActivity(intent);
					finish();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * type selects the job: 0 for the icon, 1 for add, 2 for delete. The two-argument constructor
	 * sets Url, the three-argument one sets the user ids.
	 */
	class MyAsync extends AsyncTask<Void, Void, String>{

		String Url;
		String FromUserId;
		String ToUserId;
		int type = 0;
		
		/**
		 * 头像
		 * @param url
		 * @param type
		 */
		public MyAsync(String url, int type) {
			this.Url = url;
			this.type = type;
		}
		/**
		 * 添加、删除好友
		 * @param FromUserId
		 * @param ToUserId
		 * @param type
		 */
		public MyAsync(String FromUserId, String ToUserId, int type) {
			this.FromUserId = FromUserId;
			this.ToUserId = ToUserId;
			this.type = type;
		}
		            
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Outcomes reach the UI through the outer fields and handler, not through the returned
			// value, which is always empty.
			if(type == 0){
				headImage = ImageUtil.getBitmap(Url);
				handler.sendEmptyMessage(0);
			} else if(type == 1){
				result = AccessInterface.ApplyFriend(FromUserId, ToUserId, "");
				handler.sendEmptyMessage(1);
			} else if(type == 2){
				result = AccessInterface.DelFriend(FromUserId, ToUserId);
				handler.sendEmptyMessage(2);
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
		
	}
}
