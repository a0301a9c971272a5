/*
 * Lists the logged-in user's gifts. getData fetches a JSON string from AccessInterface.GetUserGift
 * using the PhoneNo stored in LoginInfo, parses each element of its data array into a MyGift and
 * appends it to gifts. The adapter holds that same list object. onStop empties the list, and
 * onRestart refills it and notifies the adapter. Each row shows a gift's name, time, icon and a
 * status label. For status 0, the label opens AddressManage with the gift's number.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.MyGift;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.controller.ImageUtil;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼品信息类
 */
public class GiftInfoActivity extends Activity {
	ListView listView;
	GiftInfoAdapter adapter;
	/**
	 * The same list object is handed to GiftInfoAdapter. It must be cleared and refilled in place,
	 * never reassigned, or the adapter would keep showing the old list.
	 */
	List<MyGift> gifts = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_giftinfo);
		init();
		getData();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.lottery_lv_giftinfo);
		adapter = new GiftInfoAdapter(getApplicationContext(), gifts);
		listView.setEnabled(false);
		listView.setAdapter(adapter);
	}

	private void getData() {
		if (!CheckInternet.IsHaveInternet(this)) {
			Toast.makeText(getApplicationContext(), R.string.Net_Unavailable,
					Toast.LENGTH_LONG).show();
		} else {
			// Starts as "" so that a failed request still reaches the parser. new JSONObject("")
			// throws JSONException, which is caught below, and gifts stays as it was.
			String jsonString = "";
			try {
				SharedPreferences sp = getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
				jsonString = AccessInterface.GetUserGift(sp.getString(
						"PhoneNo", ""));
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "网络异常",
						Toast.LENGTH_LONG).show();
			}
			JSONObject jsonObject1;
			try {
				jsonObject1 = new JSONObject(jsonString);
				JSONArray jsonArray = jsonObject1.getJSONArray("data");
				// Rows are appended, never replaced. A second call without the clear in onStop
				// would therefore add every gift again.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					MyGift gift = new MyGift();
					gift.parserJSON(jsonObject2);
					gifts.add(gift);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void giftinfo_finish(View v) {
		if (v.getId() == R.id.giftinfo_finish) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared on stop and refilled in onRestart, the way back from it, so coming back from the
		// claim flow shows fresh statuses without duplicate rows. A pause alone keeps the rows.
		gifts.clear();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The list is refilled before notifyDataSetChanged, so the adapter redraws from the new
		// contents.
		getData();
		adapter.notifyDataSetChanged();
	}

	class GiftInfoAdapter extends BaseAdapter {
		Context context;
		List<MyGift> list;

		/**
		 * Keeps a reference to the caller's list rather than a copy, which is why changes made by
		 * the activity show up after a notify.
		 */
		public GiftInfoAdapter(Context context, List<MyGift> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		class ViewHolder {
			TextView nameTv, dataTv;
			ImageView iconIv;
			TextView StatusIb;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled convertView already has a ViewHolder in its tag, so findViewById runs
			// only for newly inflated rows.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_mygift, parent, false);
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.gift_name);
				holder.dataTv = (TextView) convertView
						.findViewById(R.id.gift_data);
				holder.iconIv = (ImageView) convertView
						.findViewById(R.id.gift_icon);
				holder.StatusIb = (TextView) convertView
						.findViewById(R.id.gift_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameTv.setText(list.get(position).getGiftName());
			holder.dataTv.setText(list.get(position).getGiftGetTime());
			// Called on every bind with the gift's URL, including for recycled rows.
			holder.iconIv.setImageBitmap(ImageUtil.getBitmap(list.get(position)
					.getGiftUrl()));
			// Status 1 shows a grey claimed label, 0 shows a tinted claim button, and any other
			// value shows a grey expired label. Each branch sets text, colour and enabled state,
			// because a recycled view carries the previous row's settings.
			if (list.get(position).getStatus() == 1) {
				holder.StatusIb.setText("已领取");
				holder.StatusIb.setEnabled(false);
				holder.StatusIb.setTextColor(Color.parseColor("#828282"));
			} else if (list.get(position).getStatus() == 0) {
				holder.StatusIb.setText("领取");
				holder.StatusIb.setTextColor(Color.parseColor("#28d2db"));
				holder.StatusIb.setEnabled(true);
				holder.StatusIb.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GiftInfoActivity.this,
								AddressManage.class);
						// Passes flag "0" and the row's gift number. position is final, so the
						// listener reads the gift for the row it was bound to.
						intent.putExtra("flag", "0");
						intent.putExtra("GiftNo", list.get(position)
								.getGiftNo());
						startActivity(intent);
					}
				});
			} else {
				holder.StatusIb.setText("已过期");
				holder.StatusIb.setTextColor(Color.parseColor("#828282"));
				holder.StatusIb.setEnabled(false);
			}
			return convertView;
		}
	}
}
