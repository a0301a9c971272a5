/*
 * Shows the comments for one shop, whose ID comes in the intent extra "ShopID", in a
 * pull-to-refresh list loaded page by page. MyAsyncTask fetches the page held in page into result
 * and posts message 0. handler parses the "data" array into Comment objects, adds them to lists
 * and refreshes MyAdapter. Pulling down resets page to 1 so the handler clears lists first, and
 * pulling up moves to the next page and appends it.
 */
package com.obnorio.hanetong.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.Comment;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.ArrayList;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarCommentActivity extends ActionBarActivity {

	PullToRefreshListView listview;
	MyAdapter adapter;
	List<Comment> lists = new ArrayList<Comment>();
	String ShopID;
	/**
	 * One-based page number sent to the service; the refresh listeners set it and the background
	 * task reads it.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_comment);
		
		getSupportActionBar().hide();
		
		Intent intent = getIntent();
		ShopID = intent.getStringExtra("ShopID");
		
		findViewById(R.id.carcomment_back_buttom).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// init starts the first fetch before the adapter exists, but handler can only process the
		// reply after onCreate returns, and by then adapter has been created and set.
		init();
		listview.setAdapter(adapter);

		// BOTH turns on both pull-down and pull-up refresh.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				new MyAsyncTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page += 1;
				new MyAsyncTask().execute();
			}
		});
		listview.setEnabled(false);
		listview.onRefreshComplete();
	}

	private void init() {
		listview = (PullToRefreshListView) findViewById(R.id.carcomment_listview);
		new MyAsyncTask().execute();
		adapter = new MyAdapter();

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_comment, parent, false);
				vh.name = (TextView) convertView
						.findViewById(R.id.item_comment_name);
				vh.date = (TextView) convertView
						.findViewById(R.id.item_comment_date);
				vh.comment = (TextView) convertView
						.findViewById(R.id.item_comment_details);
				vh.ratingbar = (RatingBar) convertView
						.findViewById(R.id.item_comment_grade);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.name.setText(lists.get(position).getName().trim());
			// Only the first ten characters of the comment date are shown after the prefix, so
			// each date must be at least that long.
			String str = "发布于"
					+ lists.get(position).getDate().substring(0, 10).trim();
			vh.date.setText(str);
			vh.comment.setText(lists.get(position).getComment());
			// The grade arrives as a numeric string and is parsed to a float for the rating bar.
			vh.ratingbar.setRating(Float.parseFloat(lists.get(position)
					.getGrade()));
			return convertView;
		}

		class ViewHolder {
			TextView name, date, comment;
			RatingBar ratingbar;
		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {

				try {
					// When page is 1, from the first load or a pull-down, old items are cleared
					// before the new page is added; any other page is appended to the end.
					if (lists == null)
						Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT).show();
					else if(page==1) lists.clear();
					
					
					// A reply that fails to parse is only logged, and the refresh indicator below
					// still stops.
					JSONObject data = new JSONObject(result);

					JSONArray jsonArray = data.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						Comment comment = new Comment();
						comment.parseJSON(obj);
						lists.add(comment);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs after both success and parse failure, so the pull indicator always stops.
				listview.onRefreshComplete();

				break;
			}

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	String result;

	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.e("123", ShopID);
			// The page number is sent as a string together with the shop ID; the raw reply is kept
			// in result for handler.
			result = AccessInterface.GetCarOrderComment(page + "", ShopID);
			Log.e("123", result);
			handler.sendEmptyMessage(0);
			return null;
		}
	}
}
