/*
 * Shows the cities returned by the account service and starts the app-wide location client, whose
 * result is tied to the current_area view. The title and the screen opened for a tapped city both
 * depend on ParameterConfig.ServiceOrDistrict: 1 opens LogisticsBusChoose and 0 opens
 * MyServiceChoose, each given the tapped city's number. This screen closes itself when that child
 * returns result code 4.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obnorio.hanetong.R;
import com.obnorio.hanetong.model.ParameterConfig;
import com.obnorio.hanetong.web_service.AjaxHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEstate extends Activity {
	private LocationClient mLocationClient;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	private ImageView back;
	private ListView listview;
	private TextView area;
	private String[] strs;
	private TextView title_content;
	/**
	 * Both maps are keyed by list position as a string ("0", "1", ...), so a tapped position leads
	 * straight to its city number.
	 */
	private Map<String, String> dataNum = new HashMap<String, String>();
	private Map<String, String> dataName = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myestate);
		// The location client belongs to LocationApplication and is shared, so this screen only
		// configures, starts and stops it.
		mLocationClient = ((LocationApplication) getApplication()).mLocationClient;
		initView();
		// Options must be set before start so the first fix uses them.
		InitLocation();
		mLocationClient.start();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.xiaoqu_listview);

		area = (TextView) findViewById(R.id.current_area);
		title_content = (TextView) findViewById(R.id.title_content);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyEstate.this.finish();
			}
		});
		// For any value other than 0 or 1 the title text is left as the layout sets it.
		if (ParameterConfig.ServiceOrDistrict == 1) {
			title_content.setText("我的小区");

		} else if (ParameterConfig.ServiceOrDistrict == 0) {
			title_content.setText("我的服务点");
		}

		((LocationApplication) getApplication()).mLocationResult = area;

		// getData returns "data" on success or "exception" on failure; in the failure case
		// data.get("data") is null, the JSONArray constructor throws, and the maps and list stay
		// empty.
		Map<String, String> data = getData();
		try {
			JSONArray arry = new JSONArray(data.get("data"));
			for (int i = 0; i < arry.length(); i++) {
				JSONObject json = new JSONObject(arry.get(i).toString());
				dataNum.put("" + i, json.getString("CityNo"));
				dataName.put("" + i, json.getString("CityName"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The array is filled by index 0..size-1 so that list positions match the keys in dataNum.
		strs = new String[dataName.size()];
		for (int i = 0; i < dataName.size(); i++) {
			strs[i] = dataName.get("" + i);
		}

		listview.setAdapter(new ArrayAdapter<String>(this,
				R.layout.myestate_item, strs));

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// arg2 is the tapped position and picks the city number under that key.
				bundle.putString("cityNum", dataNum.get("" + arg2));
				if (ParameterConfig.ServiceOrDistrict == 1) {
					intent.setClass(MyEstate.this, LogisticsBusChoose.class);
				} else if (ParameterConfig.ServiceOrDistrict == 0) {
					intent.setClass(MyEstate.this, MyServiceChoose.class);
				}

				intent.putExtras(bundle);
				// Request code 3 is the value onActivityResult checks to know that this child has
				// returned.
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.move_in_left,
						R.anim.move_out_left);
			}
		});

	}

	// 完成自我销毁
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 4 from that child closes this screen as well.
		if (requestCode == 3 && resultCode == 4)
			finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(this.tempMode);// 设置定位模式
		option.setCoorType(this.tempcoor);// 返回的定位结果坐标系为gcj02
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		int span = 0;
		try {
			// span always ends up 0, and the catch never runs for this literal.
			span = Integer.valueOf("0");
		} catch (Exception e) {
		}
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为0ms
		option.setIsNeedAddress(true);

		this.mLocationClient.setLocOption(option);
	}

	@Override
	protected void onStop() {
		// Stops the shared client when the screen is no longer visible.
		this.mLocationClient.stop();
		super.onStop();
	}

	/**
	 * Posts a null body to the city endpoint and returns the reply's "data" member as a string, or
	 * the exception text under "exception".
	 */
	private Map<String, String> getData() {
		Map<String, String> return_map = new HashMap<String, String>();

		try {
			String[] arr = new String[] { "CityNo".toLowerCase(),
					"Sign".toLowerCase() };
			Arrays.sort(arr);
			String result = new AjaxHandler("http://203.0.113.10:8006/Account/GetCity/", "utf-8").post(null);
			JSONObject json = new JSONObject(result);
			return_map.put("data", json.getString("data"));
		} catch (final Exception e) {
			return_map.put("exception", e.toString());
			// The failure toast is shown on the thread that calls getData, which is onCreate's
			// thread.
			Toast.makeText(this, "网络异常,无法获取数据,定位失败!", Toast.LENGTH_LONG).show();
		}
		return return_map;
	}

}
