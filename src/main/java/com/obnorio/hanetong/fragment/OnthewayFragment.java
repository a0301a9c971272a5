package com.obnorio.hanetong.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.MyPackage;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.controller.PackageListAdapter;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the packages on the way: those not picked up that are not yet in a locker, so have no
 * pick-up code.
 */
public class OnthewayFragment extends Fragment {
	ListView listView;
	PackageListAdapter adapter;
	List<MyPackage> myPackages;
	ImageView mypackage_iv_null;
	String result = "";
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				myPackages.clear();
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.getJSONObject("code").getString("Code").equals("-3")) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						MyPackage myPackage = new MyPackage();
						myPackage.parserJSON(jsonArray.getJSONObject(i));
						// 尚未存入柜子的包裹没有取件密码
						if (TextUtils.isEmpty(myPackage.getCargoPassword())) {
							myPackages.add(myPackage);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mypackage_iv_null.setVisibility(myPackages.size() == 0 ? View.VISIBLE : View.GONE);
			listView.setVisibility(myPackages.size() == 0 ? View.GONE : View.VISIBLE);
			adapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ontheway, null);
		listView = (ListView) view.findViewById(R.id.mypackage_listview);
		mypackage_iv_null = (ImageView) view.findViewById(R.id.mypackage_iv_null_2);
		myPackages = new ArrayList<MyPackage>();
		adapter = new PackageListAdapter(myPackages, getActivity());
		listView.setAdapter(adapter);
		if (!CheckInternet.IsHaveInternet(getActivity())) {
			Toast.makeText(getActivity(), R.string.Net_Unavailable,
					Toast.LENGTH_LONG).show();
		}
		new MyAsyncTask().execute();
		return view;
	}

	class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences sp = getActivity().getSharedPreferences(
					"LoginInfo", Context.MODE_PRIVATE);
			result = AccessInterface.GetExpressInfo(sp.getString("PhoneNo", ""));

			handler.sendEmptyMessage(0);
			return null;
		}

	}
}
