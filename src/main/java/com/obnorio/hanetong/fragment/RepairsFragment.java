/*
 * Fetches the user's repair records one page at a time with AccessInterface.GetRepairInfo, passing
 * "1" as the second argument. Each record is shown in a pull-to-refresh list with its description,
 * a formatted time and photo thumbnails. MAsyncTask stores the raw response in the shared field
 * date on a background thread, then posts message 0. The Handler passes date to parsJson, which
 * clears list when page is 1, appends the parsed RepairInfo objects and notifies Madapter, which
 * reads that same list. Pulling down resets page to 1 and pulling up increments it, and each pull
 * starts a new task.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.activity.estate_activity.ShowPicActivity;
import com.obnorio.hanetong.bean.RepairInfo;
import com.obnorio.hanetong.controller.TimeHepler;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairsFragment extends Fragment{
	PullToRefreshListView lv_repairs;
	BitmapUtils bitmapUtils;
	RepairInfo info;
	Madapter madapter;
	String ImgList;
	private TextView repair_null;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_repairsfragment, container,false);
		init(view);
		new MAsyncTask().execute();
		return view;
	}
	private void init(View view) {
		
		bitmapUtils = new BitmapUtils(getActivity());
		lv_repairs = (PullToRefreshListView) view.findViewById(R.id.lv_repairs);
		repair_null = (TextView) view.findViewById(R.id.repair_null);
		// The list field is set by its field initializer when the fragment is constructed, so it
		// already exists here even though it is declared further down.
		madapter = new Madapter(list);
		lv_repairs.setAdapter(madapter);
		lv_repairs.setMode(PullToRefreshBase.Mode.BOTH);
		lv_repairs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With page back at 1, parsJson clears the current rows before adding the
				// response, so a pull-down replaces the list.
				page = 1;
				new MAsyncTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Going from page 1 to 2 requests "2"; because page is not 1, the new rows are
				// appended to the current ones.
				page++;
				new MAsyncTask().execute();
			}
		});
		lv_repairs.setEnabled(false);
		lv_repairs.onRefreshComplete();
	}
	/**
	 * Written by the background task and then read by the handler; sendEmptyMessage is called only
	 * after the write.
	 */
	String date="";
		List<RepairInfo>list  = new ArrayList<RepairInfo>();
		int page=1;
		/**
		 * Created together with the fields, so it handles messages on the thread that built the
		 * fragment. That is where parsJson, the Toasts and the list updates run.
		 */
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Nothing is shown once the user has left.
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				case 0:
					parsJson(date);
					break;

				default:
					break;
				}
			}
		};
		class MAsyncTask extends AsyncTask<Void,Void,Void>{

			@Override
			protected Void doInBackground(Void... params) {
				// When the fragment is detached, the task returns without a request and without
				// posting a message.
				if (getActivity() == null) {
					return null;
				}
				SharedPreferences userinfo = getActivity().getSharedPreferences("LoginInfo", getActivity().MODE_PRIVATE);
				// Page is sent as text, so page 3 becomes "3"; the second argument is "1" in this
				// fragment.
				date = AccessInterface.GetRepairInfo(userinfo.getString("PhoneNo", ""),"1",page+"");
				handler.sendEmptyMessage(0);
				return null;
			}
		}
		//解析JSON
		private void parsJson(String date) {
			// A null response skips parsing and also skips onRefreshComplete.
			if (date!=null) {
				try {
					if (list!=null) {
						if (page==1) {
							list.clear();
							madapter.notifyDataSetChanged();
						}
					}
					// The response must be a JSON object with a "data" array and a "code" object
					// holding a string "Code". "data" is read before the code check, so a missing
					// array throws JSONException even on failure.
					JSONObject json = new JSONObject(date);
					JSONArray jsonarray = json.getJSONArray("data");
					String result = json.getJSONObject("code").getString("Code");
					if (result.equals("1")) {
						// An empty page still counts as success, so the rows already loaded stay
						// and only the Toast is shown.
						if (jsonarray.length()==0) {
							Toast.makeText(getActivity(), "已加载全部", Toast.LENGTH_SHORT).show();
						}
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							info = new RepairInfo();
							info.setType(jsonobject.getString("Type"));
							info.setPhotos(jsonobject.getString("Photos"));
							info.setIsSolved(jsonobject.getString("IsSolved"));
							info.setDescription(jsonobject.getString("Description"));
							info.setCreateTime(jsonobject.getString("CreateTime"));
							list.add(info);
						}
						// The empty view is shown only when nothing is held after appending, which
						// happens when page 1 returns no rows.
						if (list.size()==0) {
							lv_repairs.setVisibility(View.GONE);
							repair_null.setVisibility(View.VISIBLE);
						}
						madapter.notifyDataSetChanged();
					}else{
						// On failure the refresh indicator is closed and the method returns early.
						// If page was 1, the rows were already cleared above.
						Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
						lv_repairs.onRefreshComplete();
						return;
					}
				} catch (JSONException e) {
					// A parse error is only logged, and control falls through to close the refresh
					// indicator.
					e.printStackTrace();
				}
				lv_repairs.onRefreshComplete();//下拉刷新关闭
			}
		}
		//适配器
		class Madapter extends BaseAdapter{
			/**
			 * Refers to the same list object as the fragment field, so parsJson's additions and
			 * clears appear after notifyDataSetChanged.
			 */
			List<RepairInfo> list;
			public Madapter(List<RepairInfo> list) {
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
				
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Writes the fragment-wide info field, which parsJson also assigns while parsing.
				info = list.get(position);
				ViewHolder holder = null;
				// A new row inflates activity_repairs_lv2 and caches its views in a ViewHolder
				// tag. A recycled row reuses those views.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_repairs_lv2, parent,false);
					holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					holder.linearLayout=(LinearLayout) convertView.findViewById(R.id.linear_ll);
					convertView.setTag(holder);
				}else{
					holder =(ViewHolder) convertView.getTag();
				}
				
				holder.tv_title.setText(info.getDescription());
				String time = TimeHepler.formatDisplayTime(info.getCreateTime(), "yyyy/MM/dd HH:mm:ss");
				holder.tv_time.setText(time);
				//重置
				for (int i = 0; i < holder.linearLayout.getChildCount(); i++) {
					// Every child of the layout is cast to ImageView; hiding them all first keeps
					// a recycled row from showing thumbnails from its previous item.
					final ImageView imageView = (ImageView) holder.linearLayout.getChildAt(i);
					imageView.setVisibility(View.GONE);
				}
				ImgList = info.getPhotos();
				if (info.getPhotos().equals("")) {
					holder.linearLayout.setVisibility(View.GONE);
				}else{
					holder.linearLayout.setVisibility(View.VISIBLE);
					// Photos is split on ";", and the i-th path goes into the i-th child
					// ImageView. For example, "a.jpg;b.jpg" fills the first two children, each
					// with the fixed server prefix added.
					final String [] imgs = ImgList.split(";");
					for (int i = 0; i < imgs.length; i++) {
						imgs[i] = "http://203.0.113.10:8006"+imgs[i];
						// A final copy of the index lets the click listener read its own entry of
						// imgs.
						final int j = i;
						final ImageView imageView = (ImageView) holder.linearLayout.getChildAt(i);
						imageView.setVisibility(View.VISIBLE);
						bitmapUtils.display(imageView, imgs[i]);
						imageView.setOnClickListener(new android.view.View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (imgs[j].equals("")) {
									imageView.setVisibility(View.GONE);
								}else{
								// Opens ShowPicActivity with the full image URL in the "imgUrl"
								// extra.
								Intent intent = new Intent(getActivity(),ShowPicActivity.class);
								intent.putExtra("imgUrl", imgs[j]);
								startActivity(intent);}
							}
						});
						
					bitmapUtils.display(imageView, imgs[i]);
					}
				}
				return convertView;
			}
			
		}
		//优化
		class ViewHolder{
			/**
			 * Cached in each row view through setTag, so findViewById runs only when a row is
			 * first inflated.
			 */
			TextView tv_title;
			TextView tv_time;
			LinearLayout linearLayout;
		}
}
