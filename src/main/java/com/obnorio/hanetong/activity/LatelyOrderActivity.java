/*
 * Shows the logged-in user's shop orders. MyAsyncTask calls AccessInterface.GetEbuyAppOrderAll off
 * the main thread, stores the JSON string in data and posts message 0 to handler. handler parses
 * the data array into LatelyOrder objects, appends them to list and refreshes the adapter, or
 * shows the no_order image when the array is empty. onRestart empties the list and starts a new
 * fetch. Tapping a row, or its status button, opens BuyOrderDetailActivity with that order as an
 * extra.
 */
package com.obnorio.hanetong.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.LatelyOrder;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城订单列表页
 */
public class LatelyOrderActivity extends ActionBarActivity {

	ListView listView;
	ImageView no_order;
	List<LatelyOrder> list = new ArrayList<LatelyOrder>();
	ListAdapter adapter;
	/**
	 * Written by the background task and read by handler. A value of "" makes handler skip parsing
	 * entirely.
	 */
	String data = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_lately_order);

		findViewById(R.id.latelyorder_finish).setOnClickListener(new View.OnClickListener() {
				@Override
					public void onClick(View v) {
					LatelyOrderActivity.this.finish();
				}
			});

		no_order = (ImageView) findViewById(R.id.latelyorder_null);
		listView = (ListView) findViewById(R.id.latelyorder_listview);
		// The task starts before the adapter is set. This still works because handler's message is
		// handled on the main thread, which cannot happen until onCreate returns, and by then the
		// adapter is attached.
		new MyAsyncTask().execute();

		adapter = new ListAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Created while the activity is being constructed, so it is bound to the main thread's looper,
	 * and handleMessage may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!data.equals("")) {
					try {
						JSONObject json = new JSONObject(data);
						JSONArray arr = json.getJSONArray("data");
						// An empty array only shows the placeholder image. The list was already
						// emptied and notified in onRestart, so no stale rows remain.
						if (arr.length() == 0) {
							no_order.setVisibility(View.VISIBLE);
						} else {
							no_order.setVisibility(View.GONE);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								LatelyOrder order = new LatelyOrder();
								order.parserJSON(obj);
								list.add(order);
							}
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onRestart() {
		// Clearing and notifying before the new fetch removes old rows at once and stops the fresh
		// results from being appended after them.
		list.clear();
		adapter.notifyDataSetChanged();
		new MyAsyncTask().execute();
		super.onRestart();
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewgroup) {
			final ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				// Inflated with a null parent, so the root view's layout parameters from the item
				// layout are not applied.
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.item_latelydoder, null);
				holder.orderNum = (TextView) view
						.findViewById(R.id.item_latelyorder_ordernum);
				holder.orderTime = (TextView) view
						.findViewById(R.id.item_latelyorder_ordertime);
				holder.goodsNum = (TextView) view
						.findViewById(R.id.item_latelyorder_goodsnum);
				holder.totalPrice = (TextView) view
						.findViewById(R.id.item_latelyorder_totalprice);
				holder.Status = (ImageButton) view
						.findViewById(R.id.item_latelyorder_Status);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.orderNum.setText(list.get(i).getOrderNo());
			holder.orderTime.setText(list.get(i).getCreateTime());
			holder.goodsNum.setText("共" + list.get(i).getGoodsCount() + "份");
			holder.totalPrice.setText("￥ " + list.get(i).getSumPrice());
			// Status "0" to "3" each pick a progress drawable. Any other value sets no background,
			// so the view keeps what it last showed.
			if (list.get(i).getStatus().equals("0")) {
				holder.Status.setBackgroundResource(R.drawable.h_process1_button);
			} else if (list.get(i).getStatus().equals("1")) {
				holder.Status.setBackgroundResource(R.drawable.h_process2_button);
			} else if (list.get(i).getStatus().equals("2")) {
				holder.Status.setBackgroundResource(R.drawable.h_process3_button);
			} else if (list.get(i).getStatus().equals("3")) {
				holder.Status.setBackgroundResource(R.drawable.h_process4_button);
			}
			// The row and its status button open the same screen. Both listeners are set again on
			// every bind, so each uses this row's order. putExtra needs the order to be
			// Serializable or Parcelable.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LatelyOrderActivity.this,BuyOrderDetailActivity.class);
					intent.putExtra("latelyorder", list.get(i));
					startActivity(intent);
				}
			});
			holder.Status.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LatelyOrderActivity.this,BuyOrderDetailActivity.class);
					intent.putExtra("latelyorder", list.get(i));
					startActivity(intent);
				}
			});
			return view;
		}

		class ViewHolder {
			TextView orderNum;
			TextView totalPrice;
			TextView orderTime;
			TextView goodsNum;
			ImageButton Status;
		}

	}

	/**
	 * Only doInBackground does work. It has no result and no onPostExecute, so the result reaches
	 * the UI through handler instead.
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences sp = getApplicationContext()
					.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
			data = AccessInterface.GetEbuyAppOrderAll(sp.getString("PhoneNo",
					""));
			// Sent after data is assigned, so handler reads the new value. Message 0 is the only
			// what that handler acts on.
			handler.sendEmptyMessage(0);
			return null;
		}
	}
}
