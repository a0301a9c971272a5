/*
 * Fetches the user's packages and lists the ones keep() accepts. onCreateView builds the list and
 * adapter, then starts MyAsyncTask. The task reads the phone number saved at login, calls the web
 * service, stores the reply in result and posts to handler. The handler parses the reply, refills
 * myPackages and switches between the list and the empty image. keep decides which packages appear
 * and may rewrite their text, and a subclass overrides it to show a different set.
 */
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
import com.obnorio.hanetong.web_service.Symmetry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the packages that wait in a locker for pick-up, each with its pick-up code. The code comes
 * encrypted and is decrypted with the user's phone number.
 */
public class WaitTakeFragment extends Fragment {
	ListView listView;
	PackageListAdapter adapter;
	/**
	 * The adapter holds this same list object. It must be cleared and refilled, not replaced, for
	 * notifyDataSetChanged to show the new rows.
	 */
	List<MyPackage> myPackages;
	ImageView mypackage_iv_null;
	String userId = "";
	String result = "";
	/**
	 * Bound to the looper of the thread that creates the fragment, so handleMessage runs there. It
	 * reads the userId and result fields, which the task writes before posting.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				myPackages.clear();
				JSONObject jsonObject = new JSONObject(result);
				// A Code of "-3" means no packages, so the list stays empty. Any other code is
				// read as a data array.
				if (!jsonObject.getJSONObject("code").getString("Code").equals("-3")) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						MyPackage myPackage = new MyPackage();
						myPackage.parserJSON(jsonArray.getJSONObject(i));
						if (keep(myPackage)) {
							myPackages.add(myPackage);
						}
					}
				}
			} catch (JSONException e) {
				// On malformed JSON the list keeps whatever rows were added before the error, and
				// the visibility below still follows its size.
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
		View view = inflater.inflate(R.layout.fragment_waittake, null);
		listView = (ListView) view.findViewById(R.id.mypackage_listview);
		mypackage_iv_null = (ImageView) view.findViewById(R.id.mypackage_iv_null_1);
		myPackages = new ArrayList<MyPackage>();
		adapter = new PackageListAdapter(myPackages, getActivity());
		listView.setAdapter(adapter);
		// Without a network only a toast is shown; the request still starts.
		if (!CheckInternet.IsHaveInternet(getActivity())) {
			Toast.makeText(getActivity(), R.string.Net_Unavailable,
					Toast.LENGTH_LONG).show();
		}
		new MyAsyncTask().execute();
		return view;
	}

	/**
	 * Whether the package belongs on this page: only a package stored in a locker has a pick-up
	 * code, which is shown with its place.
	 */
	boolean keep(MyPackage myPackage) {
		// 只有已存入柜子的包裹才有取件密码
		if (TextUtils.isEmpty(myPackage.getCargoPassword())) {
			return false;
		}
		// The decrypted code is appended to the place text. It uses userId, which the task sets
		// before posting, so userId is filled by the time the handler calls keep.
		myPackage.setAddTxt(myPackage.getAddTxt() + "  取件码:"
				+ Symmetry.decryptPass(userId, myPackage.getCargoPassword()));
		return true;
	}

	/**
	 * Closes the activity that holds this page (the close button of MyPackageActivity).
	 */
	public void finish() {
		getActivity().finish();
	}

	class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// If the fragment is already detached, nothing is fetched and no message is sent, so
			// the views keep their first state.
			if (getActivity() == null) {
				return null;
			}
			SharedPreferences sp = getActivity().getSharedPreferences(
					"LoginInfo", Context.MODE_PRIVATE);
			// An empty phone number is used when no login was saved.
			userId = sp.getString("PhoneNo", "");
			result = AccessInterface.GetExpressInfo(userId);

			handler.sendEmptyMessage(0);
			return null;
		}

	}
}
