/*
 * Builds the home screen: a grid of image buttons that open service activities, a sign-in button,
 * a district title and an auto-rotating ad carousel. Background work never touches views itself.
 * AsyncTasks and a timer thread store results in fields (return_map, result, position) and post
 * numbered messages to one Handler, which updates the views. onCreateView wires the views and
 * starts the ad fetch, onResume refreshes the title and sign-in state, and onDestroyView empties
 * the carousel's page list. Login state is read from the "LoginInfo" preferences each time it is
 * needed.
 */
package com.obnorio.hanetong.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.activity.AmbitusStoreActivity;
import com.obnorio.hanetong.activity.BannerDetail;
import com.obnorio.hanetong.activity.BuyActivity;
import com.obnorio.hanetong.activity.CityServeActivity;
import com.obnorio.hanetong.activity.CommunityServiceActivity;
import com.obnorio.hanetong.activity.GovernmentActivity;
import com.obnorio.hanetong.activity.LoginActivity;
import com.obnorio.hanetong.activity.LogisticsServiceActivity;
import com.obnorio.hanetong.activity.TestLActivity;
import com.obnorio.hanetong.activity.estate_activity.EstateManagementActivity;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.controller.CustomViewPager;
import com.obnorio.hanetong.controller.OpenSharedActivity;
import com.obnorio.hanetong.model.ParameterConfig;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every button; it tells them apart by view id.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

	private ImageView market_button,shore_button, car_button,government_btn,h_estateserve,hanetong_btn;
	private ImageButton score_bg;
	private ImageView award_btn,banner_house_btn,banner_joy_btn,weather_btn;
	private TextView title_district_name;
	/**
	 * Written by MyAsync on its worker thread and read by handler case 0, which looks only at its
	 * "Code" entry.
	 */
	private Map<String, String> return_map;
	CustomViewPager viewPager;
	MyImageViewAdapter adapter;
	BitmapUtils bitmapUtils;
	ImageView iv1;
	ImageView iv2;
	ImageView iv3;
	/**
	 * True only until the first timer tick, so a later InitialController call on this same
	 * fragment instance starts no second thread; the first thread keeps running while the fragment
	 * stays attached.
	 */
	boolean isThread = true;
	boolean isFirst =true;
	
	/**
	 * Carousel pages in the order the ads arrived; the adapter reads only this list. Handler case
	 * 2 fills it and onDestroyView empties it.
	 */
	List<ImageView> ivs;
	/**
	 * Tick counter that grows without bound; handler case 1 maps it to a page with % 3.
	 */
	int position=0;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		InitialController(view);
		// Started after InitialController because handler case 2 needs bitmapUtils, ivs and
		// adapter to be set.
		new Myasynctask().execute();
		return view;
	}



	public void InitialController(View view) {

		bitmapUtils = new BitmapUtils(getActivity());
        market_button = (ImageView) view.findViewById(R.id.market_button);//市场
		market_button.setOnClickListener(this);

        shore_button = (ImageView) view.findViewById(R.id.shore_button);
        shore_button.setOnClickListener(this);

		hanetong_btn = (ImageView) view.findViewById(R.id.hanetong_btn);
        hanetong_btn.setOnClickListener(this);

		h_estateserve = (ImageView) view.findViewById(R.id.h_estateserve);//物业服务
        h_estateserve.setOnClickListener(this);

		car_button = (ImageView) view.findViewById(R.id.car_button);
        car_button.setOnClickListener(this);

		government_btn = (ImageView) view.findViewById(R.id.government_btn);//政府服务
        government_btn.setOnClickListener(this);

		banner_house_btn = (ImageView) view.findViewById(R.id.banner_house_btn);
        banner_house_btn.setOnClickListener(this);

		award_btn = (ImageView) view.findViewById(R.id.award_btn);
        award_btn.setOnClickListener(this);

		banner_joy_btn = (ImageView) view.findViewById(R.id.banner_joy_btn);
		banner_joy_btn.setOnClickListener(this);

		weather_btn = (ImageView) view.findViewById(R.id.weather_btn);//天气
		weather_btn.setOnClickListener(this);

		score_bg = (ImageButton) view.findViewById(R.id.score_bg);
        score_bg.setOnClickListener(this);

		title_district_name = (TextView) view.findViewById(R.id.title_district_name);

		viewPager = (CustomViewPager) view.findViewById(R.id.homefragment_viewpager);
		ivs = new ArrayList<ImageView>();
		// The adapter starts with zero pages, since ivs is empty until the ad reply is handled.
		adapter= new MyImageViewAdapter();
		viewPager.setAdapter(adapter);
		// Starts a background loop that ends once the fragment has left its activity. It posts
		// message 1 every 3 seconds with the incremented position.
		if (isThread) {
			// 每3秒切换一次轮播图
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					while(getActivity() != null){
						
						try {
							Thread.sleep(3000);
							position++;
							Message message=handler.obtainMessage();
							message.what=1;
							message.arg1=position;
							handler.sendMessage(message);
							isThread=false;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		String VillageName = ParameterConfig.VillageName;
		// Shows the configured village name only when it is non-empty; otherwise the title keeps
		// its current text unless the branch below replaces it.
		if(!VillageName.equals("")){
			title_district_name.setText(VillageName);
		}
		if (CheckInternet.IsHaveInternet(getActivity())) {
			SharedPreferences preferences = getActivity().getSharedPreferences("LoginInfo", getActivity().MODE_PRIVATE);
			boolean Status = preferences.getBoolean("Status", false);
			if(Status){
				try {
					// Type "1" is sent here and "0" from the score_bg click; handler case 0 treats
					// both replies the same way.
					new MyAsync(preferences.getString("PhoneNo", ""),"1").execute();
				} catch (Exception e) {
					Toast.makeText(getActivity(), "网络异常,请求数据失败!", Toast.LENGTH_LONG).show();
				}
				
			}else{
				// Offline, this block is skipped and the title is left as it was.
				title_district_name.setText("示例小区");
			}
			
		}

	}



	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.market_button:
			Intent intent = new Intent(getActivity(), AmbitusStoreActivity.class);
			startActivity(intent);
			break;
		case R.id.shore_button:
			if (!CheckInternet.IsHaveInternet(getActivity())){
				Toast.makeText(getActivity(), "检测到手机未连接网络,请先打开网络", Toast.LENGTH_LONG).show();
			}else {
				startActivity(new Intent(getActivity(), BuyActivity.class));
			}
			break;
		case R.id.car_button:
			Intent intent5 = new Intent(getActivity(), CommunityServiceActivity.class);
			startActivity(intent5);
			break;
		case R.id.hanetong_btn:
			if (!CheckInternet.IsHaveInternet(getActivity())){
				Toast.makeText(getActivity(), "检测到手机未连接网络,请先打开网络", Toast.LENGTH_LONG).show();
			}else {
				startActivity(new Intent(getActivity(), LogisticsServiceActivity.class));
			}
			break;
		case R.id.government_btn:

			// temp_flag takes precedence over Url_Type and the connectivity check and opens
			// GovernmentActivity with a fixed URL and title.
			if (ParameterConfig.temp_flag){
				Intent intent2 = new Intent(getActivity(), GovernmentActivity.class);
				intent2.putExtra("url","http://203.0.113.10:8006/Activities/Service");
				intent2.putExtra("name", "城市服务");
				startActivity(intent2);
			}else{
				// CityServeActivity opens only when Url_Type is not "false" and the device is
				// online; every other case falls back to OpenBannerActivity.
				if(!ParameterConfig.Url_Type.equals("false")&&CheckInternet.IsHaveInternet(getActivity())){
					startActivity(new Intent(getActivity(), CityServeActivity.class));
				}else{
					OpenSharedActivity.OpenBannerActivity(getActivity(),"市政大厅");

				}
			}

			break;
		case R.id.award_btn:
			if (!CheckInternet.IsHaveInternet(getActivity())){
				Toast.makeText(getActivity(), "检测到手机未连接网络,请先打开网络", Toast.LENGTH_LONG).show();
			}else {
				SharedPreferences preferences = getActivity().getSharedPreferences("LoginInfo", getActivity().MODE_PRIVATE);
				boolean Status = preferences.getBoolean("Status", false);

				// award_btn, h_estateserve and score_bg follow one pattern: offline shows a toast,
				// logged out opens LoginActivity, logged in opens the feature.
				if (!Status) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					startActivity(new Intent(getActivity(), TestLActivity.class));
				}
			}
			break;
		case R.id.h_estateserve:
			if (!CheckInternet.IsHaveInternet(getActivity())){
				Toast.makeText(getActivity(), "检测到手机未连接网络,请先打开网络", Toast.LENGTH_LONG).show();
			}else {
				SharedPreferences preferences1 = getActivity().getSharedPreferences("LoginInfo", getActivity().MODE_PRIVATE);
				boolean Status1 = preferences1.getBoolean("Status", false);

				if (!Status1) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					startActivity(new Intent(getActivity(), EstateManagementActivity.class));
				}
			}
			break;
		case R.id.banner_house_btn:
			// Online with Url_Type not "false" opens the web page; otherwise BannerDetail opens,
			// with flag "true" for this banner and "false" for banner_joy_btn.
			if(!ParameterConfig.Url_Type.equals("false")&&CheckInternet.IsHaveInternet(getActivity())){
				OpenSharedActivity.OpenActivity(getActivity(),ParameterConfig.Banner_IP,"活动详情");

			}else{
				Intent intent2 = new Intent(getActivity(), BannerDetail.class);
				intent2.putExtra("flag", "true");
				startActivity(intent2);
			}

			break;
		case R.id.banner_joy_btn:
			if(!ParameterConfig.Url_Type.equals("false")&&CheckInternet.IsHaveInternet(getActivity())){
				OpenSharedActivity.OpenActivity(getActivity(),ParameterConfig.Banner_IP+"/1","活动详情");

			}else{
				Intent intent2 = new Intent(getActivity(), BannerDetail.class);
				intent2.putExtra("flag", "false");
				startActivity(intent2);
			}

			break;
		case R.id.score_bg:
			if (!CheckInternet.IsHaveInternet(getActivity())){
				Toast.makeText(getActivity(), "检测到手机未连接网络,请先打开网络", Toast.LENGTH_LONG).show();
			}else {
				SharedPreferences preferencesEstate = getActivity().getSharedPreferences("LoginInfo", getActivity().MODE_PRIVATE);
				boolean Status2 = preferencesEstate.getBoolean("Status", false);

				if (!Status2) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					try {
						// A logged-in click sends the sign-in request instead of opening a screen;
						// the reply restyles score_bg through handler case 0.
						new MyAsync(preferencesEstate.getString("PhoneNo", ""), "0").execute();
					} catch (Exception e) {
						Toast.makeText(getActivity(), "网络异常,请求数据失败!", Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Handler() binds to the looper of the thread that builds the fragment, and the view updates
	 * below depend on that being the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				try {
					// Any Code other than 0 or 1 leaves the button unchanged. A null map or a
					// non-numeric code throws, the catch below swallows it, and the button also
					// stays unchanged.
					int temp_int = Integer
							.valueOf(return_map.get("Code"));
					if (temp_int == 1) {
						// 签到成功
						score_bg.setBackgroundResource(R.drawable.registration2_btn);
					} else if (temp_int == 0) {
						// 已经签到
						score_bg.setBackgroundResource(R.drawable.registration3_btn);
						// Code 1 changes only the background; Code 0 also disables the button so
						// it can't be pressed again.
						score_bg.setEnabled(false);
					}

				} catch (Exception e) {
				}
				break;
				case 1:

					// For example, arg1 = 7 gives 7 % 3 = 1, the second page, so the ticks cycle
					// through pages 1, 2, 0, 1.
					viewPager.setCurrentItem(msg.arg1%3);
					break;
				case 2:
					// result starts as "", so it is null only if GetAdInfo returns null. An empty
					// or malformed reply throws JSONException and adds no pages. Ads that arrive
					// after the user has left are dropped.
					if (result != null && getActivity() != null) {
						try {
							JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject1 = jsonArray.getJSONObject(i);
								ImageView imageView = new ImageView(getActivity());
								imageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
										android.view.ViewGroup.LayoutParams.MATCH_PARENT,
										android.view.ViewGroup.LayoutParams.WRAP_CONTENT
								));
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								// ImageUrl is appended as a path to a fixed host; BitmapUtils
								// loads the image in the background and sets it into the view
								// later.
								bitmapUtils.display(imageView, "http://203.0.113.10:8052" + jsonObject1.getString("ImageUrl"));
								ivs.add(imageView);
							}

							// Called once after all pages are added, so getCount reports the new
							// size when the pager redraws.
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 网络请求签到
	 * 
	 */
	class MyAsync extends AsyncTask<Void, Void, String> {
		String Phone,Type;

		public MyAsync(String Phone,String Type) {
			this.Phone = Phone;
			this.Type = Type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			
			// The request runs on the worker thread. return_map must be assigned before the
			// message is posted, because case 0 reads it. The returned string is not used.
			return_map = AccessInterface.UserSignIn(Phone,Type);
			handler.sendEmptyMessage(0);

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	class MyImageViewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Zero until the ad reply is handled, so the pager shows nothing before then.
			return ivs.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is enough to match a view
			// to its key.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same ImageView instance is reused for a position, and destroyItem removes it
			// before the pager can add it again.
			container.addView(ivs.get(position));

			return ivs.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(ivs.get(position));
		}
	}

	/**
	 * Written by Myasynctask on its worker thread and read by handler case 2.
	 */
	String result = "";
class Myasynctask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		// The reply is stored before message 2 is posted, so case 2 sees it.
		result = AccessInterface.GetAdInfo("4");
		handler.sendEmptyMessage(2);
		return null;
	}
}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
			// Drops the pages tied to the destroyed view; the next onCreateView builds a new
			// adapter and fetches the ads again, which refills the list.
			ivs.clear();

	}
}
