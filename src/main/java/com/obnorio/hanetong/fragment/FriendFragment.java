/*
 * Shows the user's friend list from a web service and mirrors it into the local database. init
 * gets the shared DbUtils, binds the adapter to someBodyInfos, reads the user's id and name from
 * the "LoginInfo" preferences and starts MyAsyncTask. That task shows the loading layout, fetches
 * the list on a worker thread, stores it in result and posts message 0. The handler then deletes
 * all stored contacts, saves the fresh ones plus the user's own entry, refills the shown list and
 * hides the loading layout. Tapping a row's icon opens a profile screen and finishes the current
 * activity; the chat icon starts a private chat.
 */
package com.obnorio.hanetong.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.activity.LocationApplication;
import com.obnorio.hanetong.activity.SomeBodyInfoActivity;
import com.obnorio.hanetong.bean.MyPackage;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.controller.RoundImageView;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人界面
 */
public class FriendFragment extends Fragment {

	ListView listView;
	MyFriendlistAdapter adapter;
	/**
	 * Created once with the fragment and shared by reference with the adapter, so a view made
	 * again still shows the last loaded list.
	 */
	List<MyPackage.SomeBodyInfo> someBodyInfos = new ArrayList<MyPackage.SomeBodyInfo>();
	DbUtils dbUtils;
	/**
	 * Taken from "PhoneNo"; used both as the request key and as the id of the user's own stored
	 * entry.
	 */
	String myId = "";
	String result = "";
	String userName;
	LinearLayout proLayout, bgLayout;// 加载进度条, 无好友背景
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {

				if (result != null) {
					try {

						// The table check avoids querying a table that has not been created yet;
						// stored rows are removed so the database holds only the latest reply plus
						// the user's own entry.
						if ((dbUtils != null)
								&& dbUtils
										.tableIsExist(MyPackage.SomeBodyInfo.class)) {

							List<MyPackage.SomeBodyInfo> someBodyInfoList = dbUtils
									.findAll(Selector
											.from(MyPackage.SomeBodyInfo.class));
							if (!someBodyInfoList.isEmpty()) {
								// 清除所有的联系人
								dbUtils.deleteAll(someBodyInfoList);
							}
						}
						JSONObject jsonObject = new JSONObject(result);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// The fresh list replaces the one shown, also when the view is made again.
						someBodyInfos.clear();
						// 长度为零，联系人为空
						if (jsonArray.length() == 0) {
							bgLayout.setBackgroundResource(R.drawable.f_nofriend_background);
							bgLayout.setVisibility(View.VISIBLE);
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							MyPackage.SomeBodyInfo someBodyInfo = new MyPackage.SomeBodyInfo();
							someBodyInfo.parserJson(jsonObject2);
							someBodyInfos.add(someBodyInfo);
							// 在数据库中添加已有联系人的信息
							dbUtils.save(someBodyInfo);
						}
						// 将自己的信息添加进去。
						dbUtils.save(new MyPackage.SomeBodyInfo(userName,
								"http://203.0.113.10:8006/Validate/getimg/"
										+ myId, "", "", myId));

						adapter.notifyDataSetChanged();

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
				// Sits outside the try, so the loading layout is hidden whether parsing succeeded
				// or failed.
				proLayout.setVisibility(View.GONE);
				break;
			}

			super.handleMessage(msg);

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_friend, container, false);
		init(view);
		return view;
	}

	/*
	 * 初始化内容
	 */
	private void init(View view) {
		bgLayout = (LinearLayout) view.findViewById(R.id.friendfragment_llayout_bg);
		dbUtils = LocationApplication.getInstance().getDbUtils();
		proLayout = (LinearLayout) view
				.findViewById(R.id.friendfragment_llayout_loading);
		listView = (ListView) view.findViewById(R.id.friendsfragment_listview);
		adapter = new MyFriendlistAdapter(someBodyInfos);
		// proLayout must already be assigned here, because execute runs onPreExecute at once on
		// this thread and that shows it.
		getData();
		listView.setAdapter(adapter);
	}

	/*
	 * 网络请求数据
	 */
	private void getData() {
		// When offline no task starts, so the loading layout is never shown and the list keeps its
		// current rows.
		if (!CheckInternet.IsHaveInternet(getActivity())) {

			Toast.makeText(getActivity(), R.string.Net_Unavailable,
					Toast.LENGTH_LONG).show();
		} else {
			try {
				SharedPreferences sp = getActivity().getSharedPreferences(
						"LoginInfo", Context.MODE_PRIVATE);

				// If reading the preferences fails, the task below still runs with myId as it was,
				// initially empty.
				myId = sp.getString("PhoneNo", "").toString();
				userName = sp.getString("UserName", "").toString().trim();

			} catch (Exception e) {
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
			}

			new MyAsyncTask().execute();
		}

	}

	class MyFriendlistAdapter extends BaseAdapter {

		List<MyPackage.SomeBodyInfo> lists;
		BitmapUtils bitmapUtils;

		public MyFriendlistAdapter(
				List<MyPackage.SomeBodyInfo> someBodyInfos) {
			this.lists = someBodyInfos;
			// BitmapUtils loads icon URLs into image views asynchronously, so rows can appear
			// before their icons.
			bitmapUtils = new BitmapUtils(getActivity());
		}

		@Override
		public int getCount() {

			return lists.size();
		}

		@Override
		public Object getItem(int i) {
			return lists.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_friend, viewGroup, false);
				viewHolder.icon = (RoundImageView) view
						.findViewById(R.id.item_friend_icon);
				viewHolder.name = (TextView) view
						.findViewById(R.id.item_friend_name);
				viewHolder.address = (TextView) view
						.findViewById(R.id.item_friend_address);
				viewHolder.chatView = (ImageView) view
						.findViewById(R.id.item_friend_chat);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			lists.get(i).getUserIconUrl();
			bitmapUtils.display(viewHolder.icon, lists.get(i).getUserIconUrl());
			Log.e("123", lists.get(i).getUserIconUrl());
			// Listeners are bound again on every call; the final index i ties each click to the
			// row's current position.
			viewHolder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent it = new Intent(getActivity(),
							SomeBodyInfoActivity.class);
					it.putExtra("username", lists.get(i).getUserName());
					it.putExtra("usersex", lists.get(i).getUserSex());
					it.putExtra("userarea", lists.get(i).getUserArea());
					it.putExtra("usericon", lists.get(i).getUserIconUrl());
					it.putExtra("userPhone", lists.get(i).getUserId());
					// 表明是自己的好友，要删除
					it.putExtra("relation", "delete");
					startActivity(it);
					// The current activity is finished right after the profile screen starts.
					getActivity().finish();
				}
			});
			viewHolder.name.setText(lists.get(i).getUserName());
			viewHolder.address.setText(lists.get(i).getUserArea());
			viewHolder.chatView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The chat is keyed by the friend's user id; the display name is trimmed of
					// surrounding spaces.
					RongIM.getInstance().startPrivateChat(getActivity(),
							lists.get(i).getUserId(),
							lists.get(i).getUserName().trim());
				}
			});
			return view;
		}

		class ViewHolder {
			RoundImageView icon;
			TextView name, address;
			ImageView chatView;
		}
	}

	class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground; the handler's case 0 hides it again.
			proLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Runs on a worker thread; the message is posted only after result is assigned, so the
			// handler parses this reply.
			result = AccessInterface.GetFriendListMethodGet(myId);
			Log.e("123", result);
			handler.sendEmptyMessage(0);
			return null;
		}
	}
}
