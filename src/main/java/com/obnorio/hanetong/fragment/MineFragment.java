/*
 * Shows the signed-in user's profile page and routes its menu taps. On each resume it checks the
 * network and the "Status" flag in the "LoginInfo" preferences; if the user is signed in, it
 * starts MyAsync with the stored "PhoneNo". MyAsync stores the fetched profile text in the shared
 * field result and posts message 0 to handler. On the UI side, handler parses that JSON, fills the
 * views, copies several values into ParameterConfig and "LoginInfo", and then swaps the progress
 * panel for the scroll view. Most onClick branches repeat the same network and login checks, and
 * send the user to LoginActivity when the flag is false.
 */
package com.obnorio.hanetong.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.activity.AddressManage;
import com.obnorio.hanetong.activity.GovernmentActivity;
import com.obnorio.hanetong.activity.LatelyOrderActivity;
import com.obnorio.hanetong.activity.LoginActivity;
import com.obnorio.hanetong.activity.MyAttentionActivity;
import com.obnorio.hanetong.activity.MyCarActivity;
import com.obnorio.hanetong.activity.MyEstate;
import com.obnorio.hanetong.activity.PersonInfo;
import com.obnorio.hanetong.activity.Setting;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.controller.FoucusTextView;
import com.obnorio.hanetong.controller.ImageUtil;
import com.obnorio.hanetong.model.ParameterConfig;
import com.obnorio.hanetong.web_service.AccessInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is itself the click listener for every tappable view wired in IitialController, so
 * onClick tells the taps apart by view id.
 */
public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Mine_ScrollView and Progress_Info are always toggled as a pair: the content is shown and the
     * loading panel hidden once a load ends or is skipped.
     */
    private ScrollView Mine_ScrollView;
    private LinearLayout Progress_Info;
    private ImageView HeaderImage;
    private TextView Nick;
    private FoucusTextView Mine_XiaoQu;
    private RelativeLayout Mine_XiaoQu_Selection;
    private FoucusTextView Mine_Service;
    private RelativeLayout MyService_Selection;
    private RelativeLayout Order_Selection;
    private RelativeLayout Mine_Car_Selection;
    private ImageView setting;
    private TextView Integration;
    private TextView AttentionCount;
    private TextView CouponCount;
    private LinearLayout my_voucher_btn;
    private LinearLayout my_attention_button;
    private LinearLayout my_integration_btn;
    private LinearLayout my_friends_btn;
    private TextView myfriend_count;
    private RelativeLayout address_btn;
    private RelativeLayout LatelyOrder;

    /**
     * Holds the nickname from the last parsed response; it is also saved to preferences as
     * "UserName".
     */
    String username = "";
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * messages posted from doInBackground are handled on that thread rather than on the worker.
     */
    Handler handler = new Handler() {
	public void handleMessage(Message msg) {
	    // Only message 0 is acted on; any other value just reaches super.handleMessage.
	    switch (msg.what) {
	    case 0:
		// A marker is appended after each step, so when an exception is printed the text shows the
		// last step that completed, e.g. "000,001,002" means the "data" array lookup failed.
		String testString = "000";
		try {
		    // Skips all parsing if the fragment is no longer attached, since the preferences and
		    // the toast both need the activity.
		    if (getActivity() != null) {
			// A null or empty result is reported as a network problem through a toast.
			if (result != null && !result.equals("")) {
			    testString += ",001";
			    JSONObject jsonObject = new JSONObject(result);
			    testString += ",002";
			    JSONArray jsonArray = jsonObject.getJSONArray("data");
			    testString += ",003";
			    // Only the first element of "data" is used. A missing key or an empty array
			    // throws, which jumps to the catch and leaves all later views and preferences
			    // untouched.
			    JSONObject jsonObject2 = jsonArray.getJSONObject(0);
			    testString += ",004";
			    username = jsonObject2.getString("Nickname")
				    .toString().trim();
			    testString += ",005";
			    Nick.setText(jsonObject2.getString("Nickname")
				    .toString().trim());

			    testString += ",006";
			    myfriend_count.setText(jsonObject2.getString(
				    "FriendCount").toString().trim());

			    testString += ",007";
			    CouponCount.setText(jsonObject2.getString(
				    "CouponCount").toString().trim());
			    testString += ",008";
			    AttentionCount.setText(jsonObject2.getString(
				    "AttentionCount").toString().trim());
			    testString += ",009";
			    Integration.setText(jsonObject2
				    .getString("Integration"));
			    testString += ",010";
			    // VillageName is kept in static ParameterConfig for other screens and is also
			    // persisted below.
			    ParameterConfig.VillageName = jsonObject2.getString(
				    "DistrictName").toString().trim();
			    testString += ",011";
			    // These writes let later screens read the district, user name, address and
			    // district number without fetching again.
			    SharedPreferences preferences = getActivity()
				    .getSharedPreferences("LoginInfo",
					    getActivity().MODE_PRIVATE);
			    testString += ",012";
			    SharedPreferences.Editor editor = preferences.edit();
			    testString += ",013";
			    editor.putString("VillageName",
				    ParameterConfig.VillageName);

			    testString += ",014";
			    editor.putString("UserName", username);

			    testString += ",015";
			    editor.putString("DetailAddress", jsonObject2
				    .getString("DetailAddress").toString().trim());
			    testString += ",016";
			    editor.putString("DistrictNo", jsonObject2.getString(
				    "DistrictNo").toString().trim());
			    testString += ",017";
			    // commit writes synchronously on this thread before the district text is shown.
			    editor.commit();

			    testString += ",018";
			    Mine_XiaoQu.setText(ParameterConfig.VillageName);
			    testString += ",019";
			    ParameterConfig.ServiceName = jsonObject2.getString(
				    "ServiceName").toString().trim();

			    testString += ",020";
			    Mine_Service.setText(ParameterConfig.ServiceName);
			    testString += ",021";
			    testString += ",022";

			    testString += ",023";
			    // Spaces become '+' and only a non-blank string is turned into a round bitmap; a
			    // blank "HeadPortrait" leaves the current avatar in place.
			    String PhotoData = jsonObject2.getString("HeadPortrait");
			    testString += ",024";
			    PhotoData = PhotoData.replace(" ", "+");
			    testString += ",025";
			    if (!PhotoData.toString().trim().equals("")) {
				testString += ",025";
				HeaderImage
					.setImageBitmap(ImageUtil
						.toRoundBitmap(ImageUtil
							.getBitmapFromByte(PhotoData)));
				testString += ",027";

			    }
			    testString += ",028";

			} else {
			    Toast.makeText(getActivity(),
				    R.string.Net_Unavailable, Toast.LENGTH_LONG)
				    .show();
			}
		    }
		} catch (Exception ex) {
		    // Parse failures are only printed, together with the markers and the raw response.
		    System.out.println(testString + ",MineFragment exception===="
			    + ex.toString() + ",result====" + result);
		}
		// Runs after success, failure and exceptions alike, so the loading panel is always removed
		// once message 0 arrives.
		Mine_ScrollView.setVisibility(View.VISIBLE);
		Progress_Info.setVisibility(View.GONE);
	    }

	    super.handleMessage(msg);
	}
    };
    /**
     * Written by MyAsync on the worker thread, then read by handler and passed on to PersonInfo;
     * it stays empty until the first fetch completes.
     */
    private String result = "";

    // 当创建视图时实例化控件
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// attachToRoot is false because the fragment framework adds the returned view to the container
	// itself.
	View view = inflater.inflate(R.layout.fragment_mine, container, false);
	// 导入触发事件
	IitialController(view);
	return view;
    }

    // 初始化控件
    public void IitialController(View view) {
	// 头像
	HeaderImage = (ImageView) view.findViewById(R.id.header);
	HeaderImage.setOnClickListener(this);
	// 昵称
	Nick = (TextView) view.findViewById(R.id.Nick);
	// 积分
	Integration = (TextView) view.findViewById(R.id.integration);
	// 小区
	Mine_XiaoQu = (FoucusTextView) view.findViewById(R.id.Mine_XiaoQu);
	// 服务
	Mine_Service = (FoucusTextView) view.findViewById(R.id.Mine_Service);
	myfriend_count = (TextView) view.findViewById(R.id.myfriend_count);
	AttentionCount = (TextView) view.findViewById(R.id.AttentionCount);
	CouponCount = (TextView) view.findViewById(R.id.CouponCount);

	Mine_ScrollView = (ScrollView) view.findViewById(R.id.Mine_ScrollView);

	Progress_Info = (LinearLayout) view.findViewById(R.id.Progress_Info);

	Mine_XiaoQu_Selection = (RelativeLayout) view
		.findViewById(R.id.Mine_XiaoQu_Selection);
	Mine_XiaoQu_Selection.setOnClickListener(this);

	my_voucher_btn = (LinearLayout) view.findViewById(R.id.my_voucher_btn);
	my_voucher_btn.setOnClickListener(this);
	my_attention_button = (LinearLayout) view
		.findViewById(R.id.my_attention_button);
	my_attention_button.setOnClickListener(this);
	my_integration_btn = (LinearLayout) view
		.findViewById(R.id.my_integration_btn);
	my_integration_btn.setOnClickListener(this);
	my_friends_btn = (LinearLayout) view.findViewById(R.id.my_friends_btn);
	my_friends_btn.setOnClickListener(this);

	Order_Selection = (RelativeLayout) view
		.findViewById(R.id.Order_Selection);
	Order_Selection.setOnClickListener(this);

	MyService_Selection = (RelativeLayout) view
		.findViewById(R.id.MyService_Selection);
	MyService_Selection.setOnClickListener(this);

	address_btn = (RelativeLayout) view.findViewById(R.id.address_btn);
	address_btn.setOnClickListener(this);

	setting = (ImageView) view.findViewById(R.id.setting);
	setting.setOnClickListener(this);

	Mine_Car_Selection = (RelativeLayout) view
		.findViewById(R.id.Mine_Car_Selection);

	Mine_Car_Selection.setOnClickListener(this);

	LatelyOrder = (RelativeLayout) view.findViewById(R.id.latelyorder_btn);
	LatelyOrder.setOnClickListener(this);

    }

    @Override
    public void onResume() {
	super.onResume();
	// DistrictTo is reset to 1 on every resume; the district and service branches of onClick set
	// it to 0 just before opening MyEstate.
	ParameterConfig.DistrictTo = 1;
	try {
	    // With no network, the page is simply revealed with whatever the views already show.
	    if (CheckInternet.IsHaveInternet(getActivity())) {
		SharedPreferences preferences = getActivity()
			.getSharedPreferences("LoginInfo",
				getActivity().MODE_PRIVATE);
		boolean Status = preferences.getBoolean("Status", false);
		// 判断用户的登录状态
		if (Status) {
		    String phone = preferences.getString("PhoneNo", "");
		    // 启动后台异步线程
		    new MyAsync(phone).execute();
		} else {
		    Mine_ScrollView.setVisibility(View.VISIBLE);
		    Progress_Info.setVisibility(View.GONE);
		    Integration.setText("0");
		    Mine_XiaoQu.setText("");
		    Mine_Service.setText("");
		    HeaderImage.setImageDrawable(getResources().getDrawable(
			    R.drawable.m_head_button));
		    Nick.setText("");
		}
	    } else {
		Mine_ScrollView.setVisibility(View.VISIBLE);
		Progress_Info.setVisibility(View.GONE);
	    }
	} catch (Exception ex) {

	}

    }

    @Override
    public void onDestroyView() {

	super.onDestroyView();
    }

    @Override
    public void onDestroy() {

	super.onDestroy();
    }

    // 触发事件
    @Override
    public void onClick(View v) {
	// Every branch that opens a personal screen first checks the network, then the "Status" flag,
	// and sends a signed-out user to LoginActivity instead.
	switch (v.getId()) {
	case R.id.header:
	    if (!CheckInternet.IsHaveInternet(getActivity())) {
		Toast.makeText(getActivity(), "检测到手机未连接网络,请先打开网络",
			Toast.LENGTH_LONG).show();
	    } else {
		SharedPreferences prefs = getActivity().getSharedPreferences(
			"LoginInfo", getActivity().MODE_PRIVATE);
		boolean Status = prefs.getBoolean("Status", false);
		if (!Status) {
		    startActivity(new Intent(getActivity(), LoginActivity.class));

		} else {
		    // 跳转到个人信息的界面
		    Intent intent = new Intent(getActivity(), PersonInfo.class);
		    // Passes the raw JSON from the last fetch, so PersonInfo gets an empty string if no
		    // fetch has finished yet.
		    intent.putExtra("Person_Info", result);
		    startActivity(intent);
		}
	    }

	    break;
	case R.id.setting:
	    // 跳转到设置界面
	    startActivity(new Intent(getActivity(), Setting.class));
	    break;

	case R.id.my_voucher_btn:

	    if (!CheckInternet.IsHaveInternet(getActivity())) {
		Toast.makeText(getActivity(), "检测到手机未连接网络,请先打开网络",
			Toast.LENGTH_LONG).show();
	    } else {
		SharedPreferences pref4 = getActivity().getSharedPreferences(
			"LoginInfo", getActivity().MODE_PRIVATE);
		boolean Status3 = pref4.getBoolean("Status", false);
		if (!Status3) {
		    startActivity(new Intent(getActivity(), LoginActivity.class));

		} else {
		    Intent intent1 = new Intent(getActivity(),
			    GovernmentActivity.class);

		    // GovernmentActivity receives the address to load under "url" and its title under
		    // "name".
		    intent1.putExtra("url",
			    "http://203.0.113.10:8006/AssetsManage/Voucher");
		    intent1.putExtra("name", "我的抵用券");

		    startActivity(intent1);
		}
	    }

	    break;
	case R.id.my_attention_button:
	    if (!CheckInternet.IsHaveInternet(getActivity())) {
		Toast.makeText(getActivity(), "检测到手机未连接网络,请先打开网络",
			Toast.LENGTH_LONG).show();
	    } else {
		SharedPreferences pref7 = getActivity().getSharedPreferences(
			"LoginInfo", getActivity().MODE_PRIVATE);
		boolean Status7 = pref7.getBoolean("Status", false);
		if (!Status7) {
		    startActivity(new Intent(getActivity(), LoginActivity.class));

		} else {
		    Intent intent7 = new Intent(getActivity(),
			    MyAttentionActivity.class);

		    startActivity(intent7);
		}
	    }

	    break;
	case R.id.my_integration_btn:
	    if (!CheckInternet.IsHaveInternet(getActivity())) {
		Toast.makeText(getActivity(), "检测到手机未连接网络,请先打开网络",
			Toast.LENGTH_LONG).show();
	    } else {
		SharedPreferences pref2 = getActivity().getSharedPreferences(
			"LoginInfo", getActivity().MODE_PRIVATE);
		boolean Status2 = pref2.getBoolean("Status", false);
		if (!Status2) {
		    startActivity(new Intent(getActivity(), LoginActivity.class));

		} else {
		    Intent intent2 = new Intent(getActivity(),
			    GovernmentActivity.class);
		    // The points value is read back from the Integration view, e.g. a view showing "120"
		    // yields a query ending in "Integration=120".
		    intent2.putExtra("url",
			    "http://203.0.113.10:8006/AssetsManage/Integration?Integration="
				    + Integration.getText().toString());
		    intent2.putExtra("name", "我的积分");

		    startActivity(intent2);

		}
	    }

	    break;
	// The friends and order rows show a coming-soon toast with no network or login check.
	case R.id.my_friends_btn:

	    Toast.makeText(getActivity(), "功能即将开启,敬请期待！", Toast.LENGTH_LONG)
		    .show();
	    break;
	case R.id.Mine_XiaoQu_Selection:
	    // 小区位置选择
	    if (!CheckInternet.IsHaveInternet(getActivity())) {
		Toast.makeText(getActivity(), "检测到手机未连接网络,请先打开网络",
			Toast.LENGTH_LONG).show();
	    } else {
		SharedPreferences pref = getActivity().getSharedPreferences(
			"LoginInfo", getActivity().MODE_PRIVATE);
		boolean Status = pref.getBoolean("Status", false);
		if (!Status) {
		    startActivity(new Intent(getActivity(), LoginActivity.class));

		} else {
		    // ServiceOrDistrict 1 selects the district mode of MyEstate; the service branch below
		    // opens the same activity with 0. It is launched with request code 3.
		    ParameterConfig.DistrictTo = 0;
		    ParameterConfig.ServiceOrDistrict=1;
		    Intent intent = new Intent(getActivity(), MyEstate.class);
		    startActivityForResult(intent, 3);

		}
	    }
	    break;
	case R.id.Mine_Car_Selection:
	    // 我的车架
	    if (!CheckInternet.IsHaveInternet(getActivity())) {
		Toast.makeText(getActivity(), "检测到手机未连接网络,请先打开网络",
			Toast.LENGTH_LONG).show();
	    } else {
		SharedPreferences pref = getActivity().getSharedPreferences(
			"LoginInfo", getActivity().MODE_PRIVATE);
		boolean Status = pref.getBoolean("Status", false);
		if (!Status) {
		    startActivity(new Intent(getActivity(), LoginActivity.class));

		} else {
		    startActivity(new Intent(getActivity(), MyCarActivity.class));
		}
	    }
	    break;
	case R.id.Order_Selection:
	    // 我的订单
	    Toast.makeText(getActivity(), "功能即将开启,敬请期待！", Toast.LENGTH_LONG)
		    .show();
	    break;
	case R.id.latelyorder_btn:
	    if (!CheckInternet.IsHaveInternet(getActivity())) {
		Toast.makeText(getActivity(), "检测到手机未连接网络,请先打开网络",
			Toast.LENGTH_LONG).show();
	    } else {
		SharedPreferences pref9 = getActivity().getSharedPreferences(
			"LoginInfo", getActivity().MODE_PRIVATE);
		boolean Status9 = pref9.getBoolean("Status", false);
		if (!Status9) {
		    startActivity(new Intent(getActivity(), LoginActivity.class));

		} else {
		    startActivity(new Intent(getActivity(),
			    LatelyOrderActivity.class));
		}
	    }
	    break;
	case R.id.MyService_Selection:
	    if (!CheckInternet.IsHaveInternet(getActivity())) {
		Toast.makeText(getActivity(), "检测到手机未连接网络,请先打开网络",
			Toast.LENGTH_LONG).show();
	    } else {
		SharedPreferences pref7 = getActivity().getSharedPreferences(
			"LoginInfo", getActivity().MODE_PRIVATE);
		boolean Status7 = pref7.getBoolean("Status", false);
		if (!Status7) {
		    startActivity(new Intent(getActivity(), LoginActivity.class));

		} else {
		    // 我的服务
		    ParameterConfig.DistrictTo = 0;
		    ParameterConfig.ServiceOrDistrict = 0;
		    Intent intent9 = new Intent(getActivity(), MyEstate.class);

		    startActivity(intent9);
		}
	    }

	    break;
	case R.id.address_btn:
	    if (!CheckInternet.IsHaveInternet(getActivity())) {
		Toast.makeText(getActivity(), "检测到手机未连接网络,请先打开网络",
			Toast.LENGTH_LONG).show();
	    } else {
		SharedPreferences pref8 = getActivity().getSharedPreferences(
			"LoginInfo", getActivity().MODE_PRIVATE);
		boolean Status8 = pref8.getBoolean("Status", false);
		if (!Status8) {
		    startActivity(new Intent(getActivity(), LoginActivity.class));

		} else {
		    // 我的地址
		    ParameterConfig.VillageName = "";
		    ParameterConfig.ServiceName = "";
		    ParameterConfig.ServiceAddress = "";
		    Intent intent8 = new Intent(getActivity(),
			    AddressManage.class);
		    intent8.putExtra("flag", "1");
		    startActivity(intent8);
		}
	    }

	    break;
	}
    }

    // 异步获取数据
    class MyAsync extends AsyncTask<Void, Void, String> {
	/**
	 * The phone number to query, taken from "PhoneNo" when onResume starts the task.
	 */
	String Phone = "";

	public MyAsync(String phone) {
	    this.Phone = phone;
	}

	/**
	 * 在执行实际的后台操作前，被UI 线程调用。可以在该方法中做一些准备工作，如在界面上显示一个进度条。
	 */
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	}

	/**
	 * 必须重写，异步执行后台线程将要完成的任务。在这个方法中可调用publishProgress方法更新实时的任务进度。
	 */
	@Override
	protected String doInBackground(Void... params) {  
	    // The request runs on the worker thread, and the UI is updated through handler rather than
	    // through onPostExecute, whose "" argument is ignored. result is set before the message is
	    // posted so the handler sees the new value.
	    result = AccessInterface.getPersonInfo(Phone);
	    handler.sendEmptyMessage(0);
	    return "";
	}

	/**
	 * 相当于Handler 处理UI 的方式，在这里面可以使用在doInBackground 得到的结果处理操作UI。
	 * 此方法在主线程执行，任务执行的结果作为此方法的参数返回,显示结果
	 */
	@Override
	protected void onPostExecute(String result) {
	    // Only calls super; all display work happens in handler.
	    super.onPostExecute(result);
	}

    }
}
