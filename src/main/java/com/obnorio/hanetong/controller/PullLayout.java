/*
 * Implements a ScrollView whose top header starts hidden and can be pulled down, stretched, and
 * snapped open or closed. The same view fills that header with weather and nearby-user data
 * fetched off the main thread. After inflation, a one-shot layout listener measures the header and
 * scrolls past it. If a network is available, MyAsync runs both fetches in the background and
 * posts message 0 to handler, which writes the results into the header views and ParameterConfig.
 * Touch handling, onScrollChanged and the animators share lastY, deltaY, isTouchOrRunning and
 * isActionCancel, and every animation drives the scroll through setT.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.main.MainActivity;
import com.obnorio.hanetong.model.ParameterConfig;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.Map;

public class PullLayout extends ScrollView {

	private View topLayout;
	private TextView airQuality, temperature, weather, personCount;
	private String quality = "", nightWeather = "", dayWeather = "", currentTemperature = "", highTemperature, lowTemperature;
	private Map<String, String> returnMap;
	private ImageView weatherButton;
	/**
	 * Set when a gesture is turned into ACTION_UP partway through; later events of that gesture
	 * are ignored until the next ACTION_DOWN.
	 */
	private boolean isActionCancel;
	/**
	 * True while a finger is down or open/close is animating; onScrollChanged only snaps the
	 * header shut when this is false.
	 */
	private boolean isTouchOrRunning;
	/**
	 * Measured header height in pixels; a scroll offset equal to it means the header is fully
	 * hidden.
	 */
	private int topHeight;
	/**
	 * Y of the last ACTION_DOWN, or of the last move while content was scrolled, used as the
	 * origin of a pull.
	 */
	private float lastY = -1;
	/**
	 * Pull distance of the current gesture; zero means no pull happened, which makes ACTION_UP
	 * toggle instead of reset.
	 */
	private float deltaY = -1;
	private ObjectAnimator animator;
	/**
	 * Null until the first open or close finishes, so isOpen starts false and the first toggle
	 * opens.
	 */
	private Status status;
	public enum Status {
		Open, Close
	}	
	public PullLayout(Context context) {
		super(context);
	}

	public PullLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setVerticalScrollBarEnabled(false);
		topLayout = findViewById(R.id.rl_top);
		airQuality = (TextView) findViewById(R.id.air_quality); //空气质量
		temperature = (TextView) findViewById(R.id.temperature); //当前温度
		weather = (TextView) findViewById(R.id.tian_qi); //天气描述
		personCount = (TextView) findViewById(R.id.person_count); //社区附近人数
		weatherButton = (ImageView)findViewById(R.id.weather_btn); //天气背景图
	
		topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes this run on the first layout only, so later
				// layouts neither re-measure a stretched header nor jump the scroll back.
				topLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				topHeight = topLayout.getHeight();
				// Scrolling by the header height starts the view with the header hidden, the
				// closed position.
				scrollTo(0, topHeight);
				// Pinning the height to a pixel value gives animatePull a fixed base to grow from.
				topLayout.getLayoutParams().height = topHeight;
			}
		});
		// Without a network the fetch is skipped and the progress indicator is dismissed at once;
		// otherwise onPostExecute dismisses it after the fetch.
		if (! CheckInternet.IsHaveInternet(getContext())) {
			Toast.makeText(getContext(), "检测到手机未连接网络,请先打开网络", Toast.LENGTH_LONG).show();
			MainActivity.dismisProgress();
		} else {
			new MyAsync().execute();
		}
		
	}
	
	/**
	 * 天气接口
	 */
	public void GetWeather()
	{
		String reply = HttpUtils.getUrl("http://wthrcdn.etouch.cn/WeatherApi?citykey=101020100");
		// Each value is cut from its opening tag up to its closing tag, then the opening tag is
		// removed, e.g. <wendu>21</wendu> gives "21". A missing tag makes indexOf return -1 and
		// substring throw, which doInBackground swallows.
		currentTemperature = reply.substring(reply.indexOf("<wendu>"), reply.indexOf("</wendu>")).replace("<wendu>", "");
		quality = reply.substring(reply.indexOf("<quality>"), reply.indexOf("</quality>")).replace("<quality>", "");
		// Only the first forecast weather block is used; the high, the low and both descriptions
		// are searched within it.
		String weathers = reply.substring(reply.indexOf("<forecast><weather>"), reply.indexOf("</weather>")).replace("<forecast><weather>", "");
		highTemperature = weathers.substring(weathers.indexOf("<high>"), weathers.indexOf("</high>")).replace("<high>", "");
		lowTemperature = weathers.substring(weathers.indexOf("<low>"), weathers.indexOf("</low>")).replace("<low>", "");
		// The night description is the text after <night><type> up to the next tag, while
		// dayWeather takes the first <type> in the block.
		String nightTemp = weathers.substring(weathers.indexOf("<night><type>"), weathers.length()).replace("<night><type>", "");
		dayWeather = weathers.substring(weathers.indexOf("<type>"), weathers.indexOf("</type>")).replace("<type>", "");
		nightWeather = nightTemp.substring(0, nightTemp.indexOf("<"));
	}
	public void GetPeopleCount()
	{
		PackageManager packageManager = getContext().getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getContext().getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Builds the version tag as "a", the first part and a dot, then the remaining parts joined
		// without dots, e.g. "2.1.3" becomes "a2.13".
		String[] tempName = packInfo.versionName.split("\\.");
		String versionName = "a" + tempName[0] + ".";
		for (int i = 1; i < tempName.length; i++) {
			versionName += tempName[i];
		}
		returnMap = AccessInterface.GetNearbyUserCount2(versionName);
	}
	
	class MyAsync extends AsyncTask<Void, Void, String>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try
			{
				// GetPeopleCount runs first, so returnMap is filled even when weather parsing
				// throws; if it throws itself, GetWeather is skipped.
				GetPeopleCount();
				GetWeather();
			}catch(Exception ex)
			{			
			}
			// Sent after either outcome of the fetches, so handler still runs and shows whatever
			// values were set.
			handler.sendEmptyMessage(0);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			MainActivity.dismisProgress();
		}
		
	}

	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new gesture clears the cancel flag and records its start Y here, before any
			// child can take the event, so onTouchEvent measures the pull from this point.
			isActionCancel = false;
			isTouchOrRunning = true;
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;
		// A touch during an animation is turned into ACTION_UP and the rest of the gesture
		// ignored, so a finger cannot fight the animator.
		if (animator != null && animator.isRunning()) {
			event.setAction(MotionEvent.ACTION_UP);
			isActionCancel = true;
		}
		if (!isActionCancel || event.getAction() == MotionEvent.ACTION_DOWN) {
			// A second pointer while the header is showing ends the gesture the same way.
			if (event.getActionIndex() != 0 && getScrollY() < topHeight) {
				event.setAction(MotionEvent.ACTION_UP);
				isActionCancel = true;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				isTouchOrRunning = true;
				// A pull only counts with content at the very top: a finger 100 px below lastY
				// gives deltaY 100 and setT(-20), stretching the header by 20 px, and the event is
				// consumed so ScrollView does not scroll too.
				if (getScrollY() == 0) {
					deltaY = event.getY() - lastY;
					if (deltaY > 0) {
						setT(-(int) deltaY / 5);
						return true;
					}
				} else {
					// While scrolled, the origin follows the finger, so a pull is measured from
					// where the top was reached.
					deltaY = 0;
					lastY = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				isTouchOrRunning = false;
				// On release with the header partly shown, a real pull springs back through reset
				// and a gesture without a pull toggles; either way ScrollView never sees this UP.
				if (getScrollY() < topHeight) {
					if (deltaY != 0) {
						reset();
					} else {
						toggle();
					}
					return true;
				}
				break;
			default:
				break;
			}
			flag = super.onTouchEvent(event);
		}
		return flag;
	}

	/**
	 * Created with the no-argument constructor, this Handler is bound to the looper of the thread
	 * that builds the view, so message 0 from doInBackground is handled there, where the views can
	 * be updated.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String iconTxt = "";
			switch (msg.what) {
			case 0:
				try
				{
					airQuality.setText(quality);
					temperature.setText(currentTemperature + "℃");				
					Time time = new Time();
					time.setToNow();
					// Hours 7 to 17 use the day description; 6 and 18 onward count as night, e.g.
					// 06:30 shows nightWeather.
					if (time.hour > 6 && time.hour < 18) //白天时段
						iconTxt = dayWeather;
					else
						iconTxt = nightWeather;
					weather.setText(iconTxt);
					// The first matching keyword picks the background, so longer phrases come
					// before the shorter ones they contain, e.g. 特大暴雨 before 大暴雨 before 暴雨, and
					// 强沙尘暴 before 沙尘暴; no match falls back to nothing.
					if (iconTxt.indexOf("晴") >= 0)
						weatherButton.setBackgroundResource(R.drawable.a_0);
					else if (iconTxt.indexOf("多云") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_1);
					else if (iconTxt.indexOf("阴") >= 0)
						weatherButton.setBackgroundResource(R.drawable.a_2);
					else if (iconTxt.indexOf("阵雨") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_3);
					else if (iconTxt.indexOf("雷") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_4);
					else if (iconTxt.indexOf("冰雹") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_5);
					else if (iconTxt.indexOf("雨夹雪") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_6);
					else if (iconTxt.indexOf("小雨") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_7);
					else if (iconTxt.indexOf("中雨") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_8);
					else if (iconTxt.indexOf("大雨") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_9);
					else if (iconTxt.indexOf("特大暴雨") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_12);
					else if (iconTxt.indexOf("大暴雨") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_11);
					else if (iconTxt.indexOf("暴雨") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_10);
					else if (iconTxt.indexOf("阵雪") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_13);
					else if (iconTxt.indexOf("小雪") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_14);
					else if (iconTxt.indexOf("中雪") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_15);
					else if (iconTxt.indexOf("大雪") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_16);
					else if (iconTxt.indexOf("暴雪") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_17);
					else if (iconTxt.indexOf("雾") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_18);
					else if (iconTxt.indexOf("冰雨") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_19);
					else if (iconTxt.indexOf("强沙尘暴") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_31);
					else if (iconTxt.indexOf("沙尘暴") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_20);
					else if (iconTxt.indexOf("浮尘") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_29);
					else if (iconTxt.indexOf("扬沙") >= 0) 
						weatherButton.setBackgroundResource(R.drawable.a_30);
					else
						weatherButton.setBackgroundResource(R.drawable.nothing);
				
					
					//修改接口链接
					String markets = returnMap.get("Url").toString();
					// The Url value is stored as is; unless it is "false", it must hold six
					// "|"-separated addresses assigned in order, and fewer parts throw and skip
					// the count update below.
					ParameterConfig.Url_Type = markets;
					if (!markets.equals("false")) {
						String[] Markets = markets.toString().split("\\|");
						ParameterConfig.Market_IP = Markets[0].trim();
						ParameterConfig.Privilege_IP = Markets[1].trim();
						ParameterConfig.House_IP = Markets[2].trim();
						ParameterConfig.Car_IP = Markets[3].trim();
						ParameterConfig.Government_IP = Markets[4].trim();
						ParameterConfig.Banner_IP = Markets[5].trim();
					}
					
					// The count is shown only for a positive Code; any exception in this block is
					// swallowed and leaves the remaining views unchanged.
					int iCode = Integer.valueOf(returnMap.get("Code")).intValue();
					if (iCode > 0) {
						personCount.setText(returnMap.get("Count") +"人");
					}
				}catch(Exception ex)
				{
					
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Within the header range, an idle view that is not exactly closed is snapped back to
		// hidden. During a touch or animation the header is instead translated by t, offsetting
		// the scroll so it stays at the top of the viewport.
		if (t <= topHeight) {
			if (!isTouchOrRunning && t != topHeight) {
				scrollTo(0, topHeight);
			} else {
				animateScroll(t);
			}
		}
	}

	// Setter for the "t" property animated by ObjectAnimator
	@SuppressWarnings("unused")
	public void setT(int t) {
		scrollTo(0, t);
		// Negative values come from a pull or the open overshoot and stretch the header by -t
		// pixels.
		if (t < 0) {
			animatePull(t);
		}
	}

	private void animateScroll(int t) {
		ViewHelper.setTranslationY(topLayout, t);
	}

	private void animatePull(int t) {
		// E.g. t = -20 with topHeight 300 makes the header 320 px; requestLayout applies the
		// change.
		topLayout.getLayoutParams().height = topHeight - t;
		topLayout.requestLayout();
	}

	public void toggle() {
		if (isOpen()) {
			close();
		} else {
			open();
		}
	}

	public boolean isOpen() {
		return status == Status.Open;
	}

	private void reset() {
		// Any new animation is skipped while another runs, so open, close and reset never overlap.
		if (animator == null || !animator.isRunning()) {
			// Springs from the last pulled offset back to 0 in 150 ms, using the same -deltaY/5 as
			// the move, e.g. deltaY 100 starts at -20.
			animator = ObjectAnimator.ofInt(this, "t", -(int) deltaY / 5, 0);
			animator.setDuration(150);
			animator.start();
		}
	}

	public void close() {
		if (animator == null || !animator.isRunning()) {
			// Animates the scroll back to topHeight over 250 ms, marking Close only when it ends.
			animator = ObjectAnimator.ofInt(this, "t", getScrollY(), topHeight);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {
					// Keeps onScrollChanged from snapping the header shut while the animation
					// runs.
					isTouchOrRunning = true;
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {

				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					isTouchOrRunning = false;
					status = Status.Close;
				}

				@Override
				public void onAnimationCancel(Animator arg0) {

				}

			});
			animator.setDuration(250);
			animator.start();
		}
	}

	public void open() {
		if (animator == null || !animator.isRunning()) {
			// Overshoots before settling: from scrollY 220 it goes 220, -100, 0, stretching the
			// header by 100 px on the way; Open is set only when the 500 ms run ends.
			animator = ObjectAnimator.ofInt(this, "t", getScrollY(),-(int) (getScrollY() / 2.2f), 0);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {
					isTouchOrRunning = true;
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {

				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					isTouchOrRunning = false;
					status = Status.Open;
				}

				@Override
				public void onAnimationCancel(Animator arg0) {

				}

			});
			animator.setDuration(500);
			animator.start();
		}
	}
}
