/*
 * Lets the user enter a car's plate, brand, seat count, color, parking address, frame number and
 * engine number, then sends them to the web service to add a new car, update an existing one, or
 * delete it. The intent extra "type" picks the mode: "add" hides the delete icon, and "updata"
 * shows it and fills every field from intent extras. addCar reads and checks the fields into
 * member strings, and MyAsyncTask then reads those strings on a background thread; MyAsyncTask2
 * deletes by CarID instead. Both tasks store the reply in result and post message 0 to handler,
 * which parses the reply on the UI thread and leaves the screen on success.
 */
package com.obnorio.hanetong.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CarAddCarActivity extends ActionBarActivity implements
		View.OnClickListener {

	EditText color_et, carNum_et, carAddress_et, carriageNum_et, engineNum_et;
	TextView Car_Type, save_tv, five_tv, seven_tv;
	ImageView deleteCar_iv;
	/**
	 * carCity holds the plate's one-character prefix picked in citySpinner, and addCar puts it in
	 * front of the typed rest of the plate; carSize stays null until onCreate or Run sets it.
	 */
	String carType, carCity = "京", carColor, carSize, carNum, carAddress,
			carriageNum, engineNum, BrandID = "", CarID;
	String[] cities = new String[] {};
	Spinner citySpinner, colorSpinner;

	/**
	 * Set from the launching intent to "add" or "updata"; it decides which request MyAsyncTask
	 * sends and where handler goes after success.
	 */
	String Type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_add_car);
		
		findViewById(R.id.addcar_back_buttom).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		deleteCar_iv = (ImageView) findViewById(R.id.deletecar_et_editcar);

		getSupportActionBar().hide();
		// init has to run before the mode branch below, because that branch uses cities, both
		// spinners and the text fields that init looks up.
		init();

		// 从上一个界面来的type：
		// 添加车辆:add ，车辆编辑:updata
		Intent intent = this.getIntent();
		Type = intent.getStringExtra("type");

		// The launching intent must carry a "type" extra; any value other than "add" or "updata"
		// leaves save_tv without a listener.
		if (Type.equals("add")) // 说明是添加界面
		{
			deleteCar_iv.setVisibility(View.GONE);
			save_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addCar();
				}
			});

		} else if (Type.equals("updata")) // 说明是编辑界面
		{
			deleteCar_iv.setVisibility(View.VISIBLE);
			deleteCar_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new MyAsyncTask2().execute();
				}
			});

			CarID = intent.getStringExtra("CarID"); // id
			String num = intent.getStringExtra("CarNo"); // 收到车牌号

			// The first character of CarNo is the city prefix and the rest fills carNum_et: for
			// CarNo "AB12345", "A" is looked up in cities and "B12345" is typed into the field.
			String citychar = num.substring(0, 1);

			// 设置城市spinner为获得车辆信息的城市
			for (int i = 0; i < cities.length; i++) {
				if (citychar.equals(cities[i])) {
					// Selecting an entry fires the spinner's listener, which updates carCity; if
					// no entry matches, carCity keeps its default.
					citySpinner.setSelection(i);
					break;
				}
			}

			String str = num.substring(1);
			carNum_et.setText(str);

			// 获得车辆品牌
			BrandID = intent.getStringExtra("CarBrandID");
			Car_Type.setText(intent.getStringExtra("CarBrandName"));

			// 获得车辆座位数
			String sizename = intent.getStringExtra("CarSiteNum");
			// Any seat value other than "5" is shown and stored as "7".
			if (sizename.equals("5")) {
				seven_tv.setBackgroundColor(Color.WHITE);
				five_tv.setBackgroundColor(Color.rgb(40, 210, 219));
				carSize = "5";
			} else {
				five_tv.setBackgroundColor(Color.WHITE);
				seven_tv.setBackgroundColor(Color.rgb(40, 210, 219));
				carSize = "7";
			}

			// 车辆颜色；颜色spinner也选中该颜色，其初次选中不覆盖已填入的颜色
			String color = intent.getStringExtra("CarColor");
			color_et.setText(color);
			String[] colors = getResources().getStringArray(R.array.car_color);
			for (int i = 0; i < colors.length; i++) {
				if (colors[i].equals(color)) {
					// If the received color is not in the list, the spinner stays on its first
					// entry, and its first callback still does not replace a non-empty color_et.
					colorSpinner.setSelection(i);
					break;
				}
			}

			// 车辆停车地址
			carAddress_et.setText(intent.getStringExtra("ParkAddress"));

			// 车辆车架号
			carriageNum_et.setText(intent.getStringExtra("FrameNumber"));

			// 车辆发动机号
			engineNum_et.setText(intent.getStringExtra("MachineNumber"));

			save_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addCar();
				}
			});

		}

		// 开始运行
		Run();
	}

	// 运行：座位数选择
	private void Run() {
		// 编辑界面已从车辆信息中取得座位数时不覆盖
		if (carSize == null) {
			carSize = "5";
		}
		// The two seat buttons act as a toggle: the tapped one gets the highlight color, the other
		// turns white, and carSize follows the tap.
		five_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				seven_tv.setBackgroundColor(Color.WHITE);
				five_tv.setBackgroundColor(Color.rgb(40, 210, 219));
				carSize = "5";
			}
		});
		seven_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				five_tv.setBackgroundColor(Color.WHITE);
				seven_tv.setBackgroundColor(Color.rgb(40, 210, 219));
				carSize = "7";
			}
		});

	}

	/*
	 * 添加车辆 carNum //车辆牌照号 carType //车辆类型 carSize //车辆座位数 carColor //车辆颜色
	 * carAddress //车辆停车地址 carriageNum //车辆车架号 engineNum //车辆发动机号 BrandID
	 * //车辆品牌ID
	 */
	private void addCar() {
		// The plate is the city prefix plus the trimmed typed text; prefix "X" and " A12345 " give
		// "XA12345".
		carNum = carCity + carNum_et.getText().toString().trim();
		carType = Car_Type.getText().toString().trim();
		carColor = color_et.getText().toString().trim();
		carAddress = carAddress_et.getText().toString().trim();
		carriageNum = carriageNum_et.getText().toString().trim();
		engineNum = engineNum_et.getText().toString().trim();

		// Requires exactly seven characters: one ideograph from U+4E00 to U+9FA5, one uppercase
		// letter, then five uppercase letters or digits. Nothing upper-cases the input, so
		// lowercase letters fail.
		String regex = "^[\u4E00-\u9FA5]{1}[A-Z]{1}[A-Z0-9]{5}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(carNum.trim());

		Toast.makeText(getApplicationContext(), carNum, Toast.LENGTH_SHORT)
				.show();
		// Checks run in order and stop at the first failure; only the plate, brand text, seat
		// count and address are required, so color, frame and engine numbers may be empty.
		if (!matcher.matches()) {
			Toast.makeText(getApplicationContext(), "请输入正确的车牌号",
					Toast.LENGTH_SHORT).show();
		} else if (carType.equals("")) {
			Toast.makeText(getApplicationContext(), "车型不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (carSize.equals("")) {
			Toast.makeText(getApplicationContext(), "车辆座位数不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (carAddress.equals("")) {
			Toast.makeText(getApplicationContext(), "停车地址不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			// The task sends the member strings stored above, so they must be set before execute
			// is called.
			new MyAsyncTask().execute();
		}
	}

	private void init() {

		// cities must be loaded before the adapter is built from it and before onCreate matches
		// the plate prefix against it.
		cities = getResources().getStringArray(R.array.city_abbreviation);

		deleteCar_iv = (ImageView) findViewById(R.id.deletecar_et_editcar);
		save_tv = (TextView) findViewById(R.id.save_tv_caredit);

		Car_Type = (TextView) findViewById(R.id.Car_Type);
		Car_Type.setOnClickListener(this);

		five_tv = (TextView) findViewById(R.id.carsize5_et_editcar);
		seven_tv = (TextView) findViewById(R.id.carsize7_et_editcar);
		carNum_et = (EditText) findViewById(R.id.carnum_et_editcar);
		carAddress_et = (EditText) findViewById(R.id.caraddress_et_editcar);
		carriageNum_et = (EditText) findViewById(R.id.carriagenum_et_editcar);
		engineNum_et = (EditText) findViewById(R.id.enginenum_et_editcar);

		// ---------车牌城市的下拉列表框--------------
		citySpinner = (Spinner) findViewById(R.id.city_spinner_editcar);

		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, android.R.id.text1, cities);

		// 将adapter 添加到spinner中
		citySpinner.setAdapter(adapter);

		// 添加Spinner事件监听
		citySpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes cities directly because the adapter was built from the
						// same array.
						carCity = cities[position];
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// ---------车牌颜色的下拉列表框------------

		// 可选列表
		final String[] colors = getResources().getStringArray(R.array.car_color);

		colorSpinner = (Spinner) findViewById(R.id.color_spinner_editcar);

		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, android.R.id.text1, colors);

		// 将adapter 添加到spinner中
		colorSpinner.setAdapter(adapter1);

		color_et = (EditText) findViewById(R.id.color_et_editcar);

		// 添加Spinner事件监听
		colorSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					// 初次选中由界面显示触发，不覆盖编辑界面已填入的颜色
					boolean first = true;

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Later selections always overwrite color_et; the first one only fills it
						// when it is empty, so add mode starts with the first list entry as the
						// color.
						if (!first || color_et.length() == 0) {
							color_et.setText(colors[position]);
						}
						first = false;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Car_Type: {
			Intent intent = new Intent(CarAddCarActivity.this,
					CarTypeActivity.class);
			// Request code 1 is the one that onActivityResult checks for the brand pick.
			CarAddCarActivity.this.startActivityForResult(intent, 1);
		}
			break;
		default:
			break;
		}

	}

	// 车辆品牌选择返回值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 with result code 2 is read as a brand pick; any other result leaves the
		// shown brand and BrandID unchanged.
		if (requestCode == 1 && resultCode == 2) {
			String name = data.getStringExtra("BrandName");
			Car_Type.setText(name);
			BrandID = data.getStringExtra("BrandID");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shared by both background tasks: each writes its reply here before posting message 0, and
	 * handler reads it.
	 */
	String result;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {

				// 服务器拒绝或网络失败时提示原因，留在本界面
				try {
					// Expects an object "code" holding an integer "Code" and a "Message". A Code
					// of zero or below shows that message and keeps the screen open, and a reply
					// without this shape lands in the catch below.
					JSONObject code = new JSONObject(result).getJSONObject("code");
					if (code.getInt("Code") <= 0) {
						Toast.makeText(getApplicationContext(), code.getString("Message"),
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "网络异常,请求数据失败!",
							Toast.LENGTH_SHORT).show();
					break;
				}

				// 如果是添加界面，添加车辆之后返回车辆列表
				if (Type.equals("add")) {
					Toast.makeText(getApplicationContext(), "保存成功",
							Toast.LENGTH_SHORT).show();
					finish();
				}

				// 如果是编辑界面，编辑车辆之后返回车辆列表
				else if (Type.equals("updata")) {
					Toast.makeText(getApplicationContext(), "保存成功",
							Toast.LENGTH_SHORT).show();

					startActivity(new Intent(CarAddCarActivity.this,
							MyCarActivity.class));
					finish();

				}
				break;
			}
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * 添加或编辑车辆，网络请求
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences sp = getApplicationContext()
					.getApplicationContext().getSharedPreferences("LoginInfo",
							Context.MODE_PRIVATE);
			// The phone number saved at login identifies the user; it is an empty string if none
			// was stored.
			String phoneno = sp.getString("PhoneNo", "");

			// The request is picked by Type, using the fields that addCar stored on the UI thread
			// before starting the task.
			if (Type.equals("add")) {
				result = AccessInterface.AddCar(phoneno, carNum, BrandID, carSize,
						carType, carColor, carAddress, carriageNum, engineNum);
			} else if (Type.equals("updata")) {
				result = AccessInterface.UpdataCar(CarID, phoneno, carNum, BrandID,
						carSize, carType, carColor, carAddress, carriageNum,
						engineNum);
			}

			// Posting to handler moves the reply back to the UI thread, where the toasts and
			// finish run.
			handler.sendEmptyMessage(0);
			return null;
		}

	}

	/**
	 * 删除车辆，网络请求
	 */
	class MyAsyncTask2 extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences sp = getApplicationContext()
					.getApplicationContext().getSharedPreferences("LoginInfo",
							Context.MODE_PRIVATE);
			String phoneno = sp.getString("PhoneNo", "");

			// Deletion sends only the phone number and CarID.
			result = AccessInterface.DeleteCar(phoneno, CarID);

			handler.sendEmptyMessage(0);
			return null;
		}

	}

}
