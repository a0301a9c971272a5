/*
 * Shows the result of one lottery draw, using the gift name, the number of draws left and a
 * picture URL taken from the launching Intent. A background thread downloads the picture and
 * decodes it into bitmap, then sends message 1 so that handler sets the image on the main thread.
 * The "again" button is enabled unless count is 1, and a click on it just closes the page. The
 * check and record buttons open the gift list.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnorio.hanetong.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 抽奖页面
 *
 */
public class LotteryActivity extends Activity {

	ImageView giftInfo;
	RelativeLayout relativeLayout;
	ImageButton startagain;
	TextView tv_info;
	/**
	 * Written by the download thread and read by handler once message 1 arrives.
	 */
	Bitmap bitmap;
	String pic_url;

	ImageButton check;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery);
		init();
	}

	private void init() {

		relativeLayout = (RelativeLayout) findViewById(R.id.lottery_background);

		giftInfo = (ImageView) findViewById(R.id.lottery_iv_gift);
		startagain = (ImageButton) findViewById(R.id.lottery_startagain);
		tv_info = (TextView) findViewById(R.id.lottery_tv_gift);
		// 查看
		check = (ImageButton) findViewById(R.id.lottery_check);

		//初始化数据
		Intent intent = getIntent();
		String giftIdString = intent.getStringExtra("GiftId");
		// GiftId and count must both be decimal strings: Integer.parseInt throws
		// NumberFormatException on null or non-numeric input, which would stop onCreate.
		Integer.parseInt(giftIdString);
		String countString = intent.getStringExtra("count");
		int count = Integer.parseInt(countString);
		String giftName = intent.getStringExtra("GiftName");
		tv_info.setText(giftName);
		pic_url = intent.getStringExtra("GiftUrl");

		// 是否还有抽奖机会？
		if (count == 1) {
			startagain.setBackgroundResource(R.drawable.g_again1_button);
			startagain.setEnabled(false);
		} else {
			startagain.setBackgroundResource(R.drawable.g_again2_button);
			startagain.setEnabled(true);
			startagain.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					//再来一次，直接关闭本页面
					finish();
				}
			});
		}

		relativeLayout.setBackgroundResource(R.drawable.lottery_background);

		// The picture is fetched off the main thread; if the request throws, the error is printed
		// and no message is sent, so the image stays empty. If the data cannot be decoded,
		// decodeStream gives null and the image is set to nothing.
		new Thread() {
			public void run() {
				// 将请求内容封装到request中
				HttpGet request = new HttpGet(pic_url);
				// 客户端
				HttpClient httpclient = new DefaultHttpClient();
				try {
					// 根据请求request网络访问
					HttpResponse response = httpclient.execute(request);
					// 得到响应的数据
					HttpEntity entity = response.getEntity();
					// 得到数据流
					InputStream is = entity.getContent();
					// 将数据转换成bitmap
					bitmap = BitmapFactory.decodeStream(is);
					// 发送消息
					handler.sendEmptyMessage(1);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();

		// 再来一次
		startagain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//再来一次，直接关闭本页面
				finish();
			}
		});
	}

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				giftInfo.setImageBitmap(bitmap);
			}
		}
	};

	/**
	 * Both the check button and the record button open GiftInfoActivity; any other id does
	 * nothing.
	 */
	public void check(View view) {

		switch (view.getId()) {
		case R.id.lottery_check: // 查看
		case R.id.lottery_record:

			// 去查看"我的奖品"
			Intent intent = new Intent(this, GiftInfoActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Closes the page only when the clicked view is lottery_finish.
	 */
	public void lottery_finish(View view) {
		// 取消
		if (view.getId() == R.id.lottery_finish) {
			finish();
		}
	}

}
