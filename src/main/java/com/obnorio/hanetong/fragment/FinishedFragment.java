/*
 * Shows the user's package records fetched from a web service and lets the user delete one after
 * confirming in a dialog. onCreateView creates the list, binds an adapter to it and starts
 * MyAsyncTask. Each background task reads the "PhoneNo" value from the "LoginInfo" preferences,
 * calls AccessInterface, stores the raw reply in a field and posts a message to the handler. The
 * handler parses the JSON on the UI thread and refreshes the adapter. A successful delete starts
 * MyAsyncTask again, so the list is rebuilt from the server rather than edited in place.
 */
package com.obnorio.hanetong.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.MyPackage;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishedFragment extends Fragment {
	ListView listView;
	PackageListAdapter adapter;
	/**
	 * The adapter holds this same list object, so the handler fills it and then calls
	 * notifyDataSetChanged for the rows to follow.
	 */
	List<MyPackage> myPackages;
	ImageView mypackage_iv_null;
	String choiceID = "";// 被点击删除的記錄的id號
	/**
	 * Written by MyAsyncTask on a worker thread just before message 0 is posted, which is what
	 * makes the new reply visible to case 0.
	 */
	String result = "";
	String data = "";
	/**
	 * Background tasks store their reply in a field and post a message here. 0 means the list
	 * reply is in result; 1 means the delete reply is in data; 2 and 3 show their toasts, which
	 * a worker thread cannot. Nothing is shown once the user has left.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:

				try {
					// Clearing first makes a reload replace the rows instead of appending, e.g.
					// after deleting one of three records the list goes from 3 to 0 and then to
					// the 2 the server returns.
					if (myPackages.size() != 0) {
						myPackages.clear();
						adapter.notifyDataSetChanged();
					}
					JSONObject jsonObject = new JSONObject(result);
					// The list reply nests its status as a string inside a "code" object; "-3"
					// means there are no records, so the placeholder image replaces the list.
					if (jsonObject.getJSONObject("code").getString("Code")
							.equals("-3")) {
						mypackage_iv_null.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						mypackage_iv_null.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							MyPackage myPackage = new MyPackage();
							myPackage.parserJSON(jsonObject2);
							myPackages.add(myPackage);
						}
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
				}

				break;
			case 1: // 删除紀錄

				if (!data.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						// Unlike the list reply, the delete reply has a top-level integer "code";
						// only 1 counts as success, and any other value shows nothing.
						int code = jsonObject.getInt("code");
						if (code == 1) {
							Toast.makeText(getActivity(), "删除成功",
									Toast.LENGTH_SHORT).show();
							// Reloads through MyAsyncTask so the deleted row disappears only once
							// the server list agrees.
							new MyAsyncTask().execute();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				Toast.makeText(getActivity(), R.string.Net_Unavailable,
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mypackage, null);
		// Must run before the adapter is created, because init is what creates myPackages.
		init(view);
		adapter = new PackageListAdapter(myPackages, getActivity());
		listView.setAdapter(adapter);
		new MyAsyncTask().execute();
		return view;
	}

	private void init(View view) {
		listView = (ListView) view.findViewById(R.id.mypackage_listview);
		myPackages = new ArrayList<MyPackage>();
		mypackage_iv_null = (ImageView) view
				.findViewById(R.id.mypackage_iv_null_3);

	}

	class PackageListAdapter extends BaseAdapter {
		private List<MyPackage> myPackages;
		private Context context;

		public PackageListAdapter(List<MyPackage> myPackages, Context context) {
			this.myPackages = myPackages;
			this.context = context;
		}

		@Override
		public int getCount() {
			return myPackages.size();
		}

		@Override
		public Object getItem(int arg0) {
			return myPackages.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Row ids are simply positions.
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled; the holder caches the child views so findViewById runs only once
			// per inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_mypackage, parent, false);
				viewHolder.companylog = (ImageView) convertView
						.findViewById(R.id.mypackage_Iv_Companylog);
				viewHolder.expressCompany = (TextView) convertView
						.findViewById(R.id.mypackage_Textview_ExpressCompany);
				viewHolder.orderNo = (TextView) convertView
						.findViewById(R.id.mypackage_Textview_OrderNo);
				viewHolder.position = (TextView) convertView
						.findViewById(R.id.mypackage_Textview_Position);
				viewHolder.data = (TextView) convertView
						.findViewById(R.id.mypackage_Textview_Data);
				viewHolder.delete_btn = (ImageView) convertView
						.findViewById(R.id.mypackage_Iv_delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.orderNo.setText(myPackages.get(position).getTipTxt());
			viewHolder.position.setText(myPackages.get(position).getAddTxt());
			viewHolder.expressCompany.setText(myPackages.get(position)
					.getCourierCompany());
			viewHolder.data.setText(myPackages.get(position)
					.getExtractionTime());
			// The listener is set again on every bind because a recycled row may now show a
			// different position.
			viewHolder.delete_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!CheckInternet.IsHaveInternet(getActivity())) {

						Toast.makeText(getActivity(), "检测到手机未连接网络,请先打开网络",
								Toast.LENGTH_LONG).show();
					} else {

						AlertDialog.Builder dialog = new AlertDialog.Builder(
								getActivity());
						dialog.setTitle("确定删除包裹？");
						dialog.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// choiceID is read when the user confirms, from the
										// position this row was bound to; DeleteAsyn then picks it
										// up on its worker thread.
										choiceID = myPackages.get(position)
												.getExpressNo();
										new DeleteAsyn().execute();

									}
								});

						dialog.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.dismiss();
									}
								});
						dialog.create();
						dialog.show();
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView companylog, delete_btn;
			TextView orderNo, position, expressCompany, data;
		}
	}

	class DeleteAsyn extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// When offline this posts the toast but still goes on to try the request.
			if (!CheckInternet.IsHaveInternet(getActivity())) {

				handler.sendEmptyMessage(2);
			}

			try {
				SharedPreferences sp = getActivity().getSharedPreferences(
						"LoginInfo", Context.MODE_PRIVATE);
				// A missing "PhoneNo" entry yields an empty user id.
				String userId = sp.getString("PhoneNo", "");
				data = AccessInterface.DeleteGetedExpress(userId, choiceID);
			} catch (Exception e) {
				// On failure data keeps its previous value; message 1 is still posted below.
				handler.sendEmptyMessage(3);
			}

			// Posted on every path, so case 1 runs even after message 2 or 3, and does nothing
			// when data is still empty.
			handler.sendEmptyMessage(1);
			return null;
		}

	}

	class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (!CheckInternet.IsHaveInternet(getActivity())) {

				handler.sendEmptyMessage(2);
			}

			try {
				SharedPreferences sp = getActivity().getSharedPreferences(
						"LoginInfo", Context.MODE_PRIVATE);
				String userId = sp.getString("PhoneNo", "");

				// Stored before message 0 so the handler parses this reply; on an exception result
				// keeps whatever it held before.
				result = AccessInterface.GetedExpressInfoList(userId);

			} catch (Exception e) {
				handler.sendEmptyMessage(3);
			}

			handler.sendEmptyMessage(0);
			return null;
		}

	}
}
