/*
 * Shows a pager of six pictures that turns to the next one every three seconds, with a row of
 * indicator dots under it, plus buttons that lead to the package, query and main screens. init
 * builds the six ImageViews into ivs and hands them to MyImageViewAdapter. It then starts a timer
 * thread that posts a growing counter to handler, which turns the counter into a page index on the
 * main thread. A page-change listener keeps the dots in step with the visible page. onDestroy
 * interrupts the timer thread.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.controller.CustomViewPager;
import com.obnorio.hanetong.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 物流服务页
 *
 */
public class LogisticsServiceActivity extends Activity {

	CustomViewPager viewPager;
	/**
	 * The six pages in display order; the adapter serves views straight from this list, so a list
	 * index is a page index.
	 */
	List<ImageView> ivs;
	ImageView iv1;
	ImageView iv2;
	ImageView iv3;
	ImageView iv4;
	ImageView iv5;
	ImageView iv6;
	MyImageViewAdapter adapter;
	LinearLayout lLayout;
	/**
	 * Read only once, in init, to decide whether to start the timer thread.
	 */
	boolean isThread = true;
	boolean isFirst = true;
	/**
	 * Tick counter written by the timer thread and sent in each message; it keeps growing, and
	 * handler wraps it onto the six pages.
	 */
	int position = 0;
	/**
	 * Timer thread started in init and interrupted in onDestroy; onDestroy calls interrupt on it
	 * directly, so init must have run first.
	 */
	Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_service);

		JPushInterface.clearAllNotifications(this);
		init();

	}

	private void init() {
		lLayout = (LinearLayout) findViewById(R.id.logistics_llayout);
		viewPager = (CustomViewPager) findViewById(R.id.logistics_viewpager);
		ivs = new ArrayList<ImageView>();
		iv1 = new ImageView(getApplicationContext());
		iv2 = new ImageView(getApplicationContext());
		iv3 = new ImageView(getApplicationContext());
		iv4 = new ImageView(getApplicationContext());
		iv5 = new ImageView(getApplicationContext());
		iv6 = new ImageView(getApplicationContext());
		iv1.setBackgroundResource(R.drawable.one);
		iv2.setBackgroundResource(R.drawable.two);
		iv3.setBackgroundResource(R.drawable.three);
		iv4.setBackgroundResource(R.drawable.four);
		iv5.setBackgroundResource(R.drawable.five);
		iv6.setBackgroundResource(R.drawable.six);
		ivs.add(iv1);
		ivs.add(iv2);
		ivs.add(iv3);
		ivs.add(iv4);
		ivs.add(iv5);
		ivs.add(iv6);

		// The page listener is attached further down and reacts only to page changes, so the dot
		// for the first page is marked here.
		lLayout.getChildAt(0).setSelected(true); // 默认选择第一个小按钮
		adapter = new MyImageViewAdapter();
		viewPager.setAdapter(adapter);

		if (isThread) {
				// Every three seconds the thread bumps position and posts it as a what=0 message,
				// so that setCurrentItem only runs on the main thread inside handler.
				thread = new Thread(new Runnable() {
					@Override
					public void run() {
						while (true) {
							try {
								Thread.sleep(3000);
								position++;
								Message message = handler.obtainMessage();
								message.what = 0;
								message.arg1 = position;
								handler.sendMessage(message);
								isThread = false;
							} catch (InterruptedException e) {
								// onDestroy interrupts it: the pictures stop turning with the screen.
								return;
							}
						}
					}
				});
				thread.start();
		}

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			// i is the page index, and the dots are looked up by the same index, so lLayout needs
			// at least one child per page (six).
			public void onPageSelected(int i) {
				// 首先将所有小按钮设为未选择状态
				for (int k = 0; k < lLayout.getChildCount(); k++) {
					lLayout.getChildAt(k).setSelected(false);
				}
				// 然后将选中位置的小按钮设为选择状态
				lLayout.getChildAt(i).setSelected(true);

			}

			public void onPageScrolled(int i, float v, int j) {
			}

			public void onPageScrollStateChanged(int i) {
			}

		});

	};
	/**
	 * Maps the counter onto a page with modulo 6; for example arg1 = 13 gives page 1, so after the
	 * sixth picture the pager goes back to the first.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				viewPager.setCurrentItem(msg.arg1 % 6);
			}
		}

	};

	/**
	 * Serves the existing ImageViews instead of inflating new ones; each page object is the view
	 * itself, which is why isViewFromObject compares by identity.
	 */
	class MyImageViewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return ivs.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view instance is added each time its page is shown, so destroyItem has to
			// remove it first; a view that already has a parent cannot be added again.
			container.addView(ivs.get(position));
			return ivs.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(ivs.get(position));
		}

	}

	/**
	 * With no network only a toast is shown; otherwise the Status flag in LoginInfo (false when
	 * missing) picks the login screen or the package screen.
	 */
	public void myPackage_btn(View v) {
		if(!CheckInternet.IsHaveInternet(this)){
			Toast.makeText(getApplicationContext(), R.string.Net_Unavailable, 
					Toast.LENGTH_LONG).show();
		}else{
			SharedPreferences sp_login = getSharedPreferences("LoginInfo",
					MODE_PRIVATE);
			boolean Status = sp_login.getBoolean("Status", false);
			if (false == Status) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, MyPackageActivity.class);
				startActivity(intent);
			}
		}
	}

	public void logisticsQuery_btn(View v) {
		// 物流查询
		Intent intent = new Intent(this, LogisticsQueryActivity.class);
		startActivity(intent);
	}

	/**
	 * Acts only for the cancle_btn view: opens MainActivity, then closes this screen.
	 */
	public void finish(View view) {
		// 取消
		if (view.getId() == R.id.cancle_btn) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Back, on its first press rather than on auto-repeat, opens MainActivity and closes this
	 * screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Makes the sleep in the timer thread throw InterruptedException, so its run method
		// returns.
		thread.interrupt();
		ivs.clear();
	}
}
