/*
 * Shows nearby shops around the coordinates held in ParameterConfig in a pull-to-refresh list,
 * fetched page by page from the Baidu place search service and parsed into BaiduShop items. The
 * category from the launching intent, the page number and an optional sort filter sit in fields
 * that getData reads every time it builds the request URL. Two drop-down popups change those
 * fields: the classify popup picks a category through a two-level list, and the screen popup picks
 * a distance or rating sort. Each choice resets to page 0 and refetches, and BaiduShopAdapter
 * renders bsList with map and dial actions per row.
 */
package com.obnorio.hanetong.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.BaiduShop;
import com.obnorio.hanetong.model.ParameterConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 周边店铺信息 PopupWindow自定义界面，使用library.PullToRefreshListView下拉刷新功能
public class StoreInfoActivity extends FragmentActivity {
	/**
	 * A new instance is created on every getData call; this field only keeps the latest one.
	 */
	HttpUtils httpUtils;
	// 请求地址
	String initialurl = "http://api.map.baidu.com/place/v2/search?ak=YOUR_BAIDU_AK&output=json";
	/**
	 * Full request URL, rebuilt by getData from initialurl plus the current query, page, location
	 * and filter.
	 */
	String endurl = "";
	// listview适配器
	BaiduShopAdapter bsListAdapter;
	// 一级选择框和二级选择框
	PopupWindow classifypw;
	/**
	 * Adapter of the second-level list, replaced each time a first-level category is tapped.
	 */
	Type2Adapter type2Adapter;
	FragmentManager fManager;
	// 二级框
	ListView type2listView;
	// 搜索类型，依次如下
	String[] food = { "全部美食", "早点", "水果", "饭店", "糕点", "快餐" };
	String[] shopping = { "全部购物", "超市", "服饰", "母婴", "烟酒店" };
	String[] lifefun = { "全部生活娱乐", "宠物", "洗衣", "花店", "美容美发", "棋牌室", "足疗", "KTV",
			"茶社", "影院", "旅游", "运动健身" };
	String[] service = { " 全部服务", "打印", "家电维修", "电动车车行", "汽车美容", "手机营业厅", "药店",
			"银行", "搬家", "开锁", "家政", "装修", "租车" };
	String[] other = { "全部其他", "彩票", "培训班", "菜场", "当铺" };
	/**
	 * Holds whichever category array the second-level list shows; the second-level click listener
	 * indexes into it, so it must stay the same array the adapter displays.
	 */
	String[] data = {};
	// 一级框内容
	List<classify> type1List;
	// 当前页码
	int page = 0;
	// 筛选框
	PopupWindow screenpw;
	// 主页面的Listview
	PullToRefreshListView mainListView;
	// 店铺列表
	List<BaiduShop> bsList = new ArrayList<BaiduShop>();
	// 类型按钮
	ImageButton classify_tv;
	// 筛选按钮
	ImageButton screen_tv;
	// 搜索类别 筛选类别
	String type = "";
	/**
	 * Either empty or a URL fragment starting with &filter=, appended as is to the request.
	 */
	String screen = "";
	// 经度、纬度
	String Latitude;
	String Longitude;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_storeinfo);
		// 获取搜索类型和经纬度
		type = getIntent().getStringExtra("type");
		Longitude = ParameterConfig.Longitude;
		Latitude = ParameterConfig.Latitude;
		// 初始化主页面
		mainListView = (PullToRefreshListView) findViewById(R.id.storeinfo_ptrlistview);
		bsListAdapter = new BaiduShopAdapter();
		// Starts the first fetch for page 0; results arrive asynchronously and fill bsList through
		// the adapter created just above.
		getData();
		mainListView.setAdapter(bsListAdapter);
		// 设定下拉刷新上拉加载更多
		mainListView.setMode(PullToRefreshBase.Mode.BOTH);
		mainListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 下拉刷新
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Going back to page 0 makes onSuccess clear bsList before adding, so a
						// refresh replaces the rows instead of appending.
						page = 0;
						getData();
					}
					// 上拉加载更多
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With page_size fixed at 10, each pull-up asks for the next page, e.g.
						// after two pull-ups the URL carries page_num=2, and onSuccess appends
						// those rows.
						page++;
						getData();
					}
				});
		mainListView.setEnabled(false);
		// 下拉刷新取消动画
		mainListView.onRefreshComplete();
		// 返回按钮点击监听
		findViewById(R.id.ambitusstore_finish).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		// 分类和筛选按钮
		classify_tv = (ImageButton) findViewById(R.id.storeinfo_btn_classify);
		// Only the first tap reaches this listener; showClassifyWindow replaces the button's
		// listener with a toggle for the popup it creates.
		classify_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showClassifyWindow(v);
			}
		});
		screen_tv = (ImageButton) findViewById(R.id.storeinfo_btn_screen);
		screen_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showScreenWindow(v);
			}
		});
	}

	// 分类框、筛选框是否处于收起状态
	private boolean classify_flag = true;
	/**
	 * true means the popup is closed; the toggle listeners read and flip these flags to decide
	 * whether the next tap shows or dismisses.
	 */
	private boolean screen_flag = true;
	/**
	 * Builds the category popup, shows it under the tapped button and disables the sort button
	 * while it is open, so only one popup is active at a time.
	 */
	private void showClassifyWindow(final View view) {
		classify_tv.setBackgroundResource(R.drawable.b_classification1_button);
		classify_flag = false;
		screen_tv.setEnabled(false);
		// 加载一级框布局
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.popupwindow_classify, null);
		// 一级框
		ListView type1listView = (ListView) contentView
				.findViewById(R.id.popwindow_listview);
		// 二级框
		type2listView = (ListView) contentView
				.findViewById(R.id.popwindow_listview2);
		// 一级框内容
		type1List = new ArrayList<StoreInfoActivity.classify>();
		// These labels must match the strings compared in the item-click listener below, which
		// picks the second-level array by label.
		type1List.add(new classify("美食", R.drawable.b_food_pic));
		type1List.add(new classify("购物", R.drawable.b_shopping_pic));
		type1List.add(new classify("生活娱乐", R.drawable.b_life_pic));
		type1List.add(new classify("服务", R.drawable.b_service_pic));
		type1List.add(new classify("其他", R.drawable.b_other1_pic));
		TypeAdapter adapter = new TypeAdapter(type1List);
		fManager = this.getSupportFragmentManager();
		type1listView.setAdapter(adapter);
		type1listView.setDividerHeight(1);
		// 一级框点击监听
		type1listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view3,
					final int position, long id) {
				// 显示二级框内容
				String type1 = type1List.get(position).getType();
				// All five first-level labels are matched here; an unmatched label would leave
				// data on the previous array.
				if (type1.equals("美食")) {
					data = food;
				} else if (type1.equals("购物")) {
					data = shopping;
				} else if (type1.equals("生活娱乐")) {
					data = lifefun;
				} else if (type1.equals("服务")) {
					data = service;
				} else if (type1.equals("其他")) {
					data = other;
				}
				// 显示五类，每类有多种信息的二级框
				type2Adapter = new Type2Adapter(data,getApplicationContext());
				type2listView.setAdapter(type2Adapter);
				type2listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 点击二级框，关闭
						bsList.clear();
						// The tapped label becomes the search query, e.g. 水果 sends &query=水果.
						type = data[position];
						// Choosing a new category drops any sort filter chosen earlier and starts
						// from its first page.
						screen = "";
						page = 0;
						getData();
						bsListAdapter.notifyDataSetChanged();
						classifypw.dismiss();
						classify_flag = true;
						classify_tv
								.setBackgroundResource(R.drawable.b_classification2_button);
						screen_tv.setEnabled(true);
						mainListView.setSelected(true);
					}
				});
			}
		});
		// Replaces the onCreate listener, so later taps toggle this popup instead of rebuilding
		// it; classify_flag tells which way to go.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (classify_flag) {
					classify_tv
							.setBackgroundResource(R.drawable.b_classification1_button);
					classify_flag = false;
					screen_tv.setEnabled(false);
					classifypw.showAsDropDown(v);
				} else {
					classify_tv
							.setBackgroundResource(R.drawable.b_classification2_button);
					screen_tv.setEnabled(true);
					classifypw.dismiss();
					classify_flag = true;
				}
			}
		});
		classifypw = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// Neither focusable nor outside-touchable, so outside taps do not dismiss it; it closes
		// when the button is tapped again or a second-level item is chosen.
		classifypw.setFocusable(false);
		classifypw.setOutsideTouchable(false);

		classifypw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.whiteback));
		classifypw.showAsDropDown(view);
		classifypw.update();
	}

	/**
	 * Same pattern as showClassifyWindow for the sort popup: it disables the category button while
	 * open and swaps in a toggle listener.
	 */
	private void showScreenWindow(final View view) {
		screen_tv.setBackgroundResource(R.drawable.b_sequence1_button);
		screen_flag = false;
		classify_tv.setEnabled(false);
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.popupwindow_screen, null);
		contentView.findViewById(R.id.popwindow_distance).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						// %7C is the URL-encoded "|" separating filter fields; this one sorts by
						// distance with sort_rule 1, while the rating option below uses sort_rule
						// 0.
						screen = "&filter=industry_type:life%7Csort_name:distance%7Csort_rule:1";
						bsList.clear();
						bsListAdapter.notifyDataSetChanged();
						page = 0;
						getData();
						screen_flag = true;
						screenpw.dismiss();
						screen_tv.setBackgroundResource(R.drawable.b_sequence2_button);
						classify_tv.setEnabled(true);
					}
				});
		contentView.findViewById(R.id.popwindow_evaluate).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						screen = "&filter=industry_type:life%7Csort_name:overall_rating%7Csort_rule:0";
						bsList.clear();
						bsListAdapter.notifyDataSetChanged();
						page = 0;
						getData();
						screenpw.dismiss();
						screen_flag = true;
						screen_tv.setBackgroundResource(R.drawable.b_sequence2_button);
						classify_tv.setEnabled(true);
					}
				});
		// Toggle for later taps, mirroring the classify button.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (screen_flag) {
					screen_tv.setBackgroundResource(R.drawable.b_sequence1_button);
					screen_flag = false;
					classify_tv.setEnabled(false);
					screenpw.showAsDropDown(v);
				} else {
					screen_tv.setBackgroundResource(R.drawable.b_sequence2_button);
					screenpw.dismiss();
					classify_tv.setEnabled(true);
					screen_flag = true;
				}
			}
		});
		screenpw = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		screenpw.setFocusable(false);
		screenpw.setOutsideTouchable(false);
		screenpw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.whiteback));
		screenpw.showAsDropDown(view);
		screenpw.update();
	}

	// 获取周边店铺信息
	public void getData() {
		// Example: type 早点, page 1 and the distance sort give
		// ...&query=早点&page_size=10&page_num=1&scope=2&location=lat,lng&radius=5000&filter=industry_type:life%7Csort_name:distance%7Csort_rule:1,
		// with latitude placed before longitude.
		endurl = initialurl + "&query=" + type.trim() + "&page_size=10&page_num=" + page + "&scope=2" + "&location=" + Latitude + "," + Longitude + "&radius=5000"+ screen.trim() ;
		httpUtils = new HttpUtils();
		// The request runs asynchronously; the callbacks run later, update the list and end the
		// refresh animation.
		httpUtils.send(HttpRequest.HttpMethod.GET, endurl, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// Ends the pull animation on failure too, so the list does not stay in its
				// refreshing state.
				mainListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "请求超时，请重试！",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String dataString = responseInfo.result;
				if (dataString != null) {
					if (bsList != null) {
						// Page 0 replaces the current rows; later pages append to them.
						if (page == 0) {
							bsList.clear();
							bsListAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT)
								.show();
					}

					try {
						// 解析阶段 开始解析
						org.json.JSONObject jsonObject = new org.json.JSONObject(dataString);
						// If the response lacks a results array, the JSONException skips all
						// parsing and the list keeps whatever it already had.
						JSONArray jsonArray = jsonObject.getJSONArray( "results");
						for (int i = 0; i < jsonArray.length(); i++) {
							org.json.JSONObject jsonObject2 = jsonArray.getJSONObject(i);

							org.json.JSONObject jsonObject3 = jsonObject2.getJSONObject("location");

							org.json.JSONObject jsonObject4 = jsonObject2.getJSONObject("detail_info");
							String temp_phone;
							String temp_overall_rating;
							String temp_name;
							String temp_address;
							// Telephone, name and address fall back to empty strings and the
							// rating to "0", so the adapter's parseFloat and empty-phone check get
							// usable values.
							try{temp_phone = jsonObject2.getString("telephone").toString();}catch(Exception e){temp_phone = "";}
							try{temp_overall_rating = jsonObject4.getString("overall_rating");}catch(Exception e){temp_overall_rating = "0";}
							try{
								temp_name = jsonObject2.getString("name").toString();
								}catch(Exception e){
									temp_name = "";
								}
							try{temp_address = jsonObject2.getString("address").toString();}catch(Exception e){temp_address = "";}
							// lat, lng and distance have no fallback; a missing one throws
							// JSONException out of the loop, keeping the shops already added from
							// this page and dropping the rest.
							BaiduShop baiduShop = new BaiduShop(
									jsonObject3.getString("lat"),
									jsonObject3.getString("lng"), 
									temp_overall_rating,
									jsonObject4.getString("distance"),
									temp_phone, 
									temp_name, 
									temp_address);
							bsList.add(baiduShop);
							// Notifies after each shop, so rows appear as they are parsed.
							bsListAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 取消下拉刷新动画
				mainListView.onRefreshComplete();
			}

		});

	}

	/**
	 * Renders bsList; rows reuse their views through a MainViewHolder stored as the view tag.
	 */
	class BaiduShopAdapter extends BaseAdapter {

		public int getCount() {
			return bsList.size();
		}

		public Object getItem(int position) {
			return bsList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MainViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new MainViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_baidushop, parent, false);
				viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.item_baidushop_name);
				viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.item_baidushop_ratingbar);
				viewHolder.addressTextView = (TextView) convertView.findViewById(R.id.item_baidushop_address);
				viewHolder.distanceTextView = (TextView) convertView.findViewById(R.id.item_baidushop_distance);
				viewHolder.callImageView = (ImageView) convertView.findViewById(R.id.item_baidushop_call);
				viewHolder.mapImageView = (ImageView) convertView.findViewById(R.id.item_baidushop_map);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MainViewHolder) convertView.getTag();
			}
			// An empty telephone greys out and disables the dial button.
			if (!bsList.get(position).getTelephone().equals("")){
				viewHolder.callImageView.setEnabled(true);
				viewHolder.callImageView.setBackgroundResource(R.drawable.b_phone_button);
			}else {
				viewHolder.callImageView.setBackgroundResource(R.drawable.b_phone2_button);
				viewHolder.callImageView.setEnabled(false);
			}
			viewHolder.nameTextView.setText(bsList.get(position).getName());
			// The rating string is parsed as a float; missing ratings arrive as "0" from getData.
			viewHolder.ratingBar.setRating(Float.parseFloat(bsList.get(position).getOverall_rating()));
			viewHolder.addressTextView.setText(bsList.get(position).getAddress());
			viewHolder.distanceTextView.setText("距离:" +bsList.get(position).getDistance() +"米");
			//地图查看位置点击监听
			viewHolder.mapImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// StoreMapActivity receives "type" set to "one" along with the shop's address
					// and coordinates.
					Intent intent = new Intent(StoreInfoActivity.this,StoreMapActivity.class);
					intent.putExtra("type", "one");
					intent.putExtra("address", bsList.get(position).getAddress());
					intent.putExtra("lat", bsList.get(position).getLat());
					intent.putExtra("lng", bsList.get(position).getLng());
					StoreInfoActivity.this.startActivity(intent);
					
				}
			});
			//电话拨打点击监听
			viewHolder.callImageView.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
			            	// Parentheses become a dash, e.g. (0531)1234,5678 turns into
			            	// 0531-1234,5678; a comma means several numbers, which are split into
			            	// a choice dialog offering 0531-1234 and 5678.
			            	String phone = bsList.get(position).getTelephone().replace("(", "").replace(")", "-");
			            	if(phone.indexOf(",") >= 0){
			            		final String []items = phone.split("\\,");
			            		new AlertDialog.Builder(StoreInfoActivity.this).setTitle("请选择电话号码:").setItems(items, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										//拨打选中的号码
										Intent intent3 = new Intent();
										// ACTION_VIEW with a tel: URI hands the selected number to
										// the phone app.
										intent3.setAction("android.intent.action.VIEW");
										
										Uri data1 = Uri.parse("tel:"+ items[which]);
										intent3.setData(data1);
										StoreInfoActivity.this.startActivity(intent3);
										
										}
								}).show();
			            	}else{
			            		//直接播打
										Intent intent3 = new Intent();
										intent3.setAction("android.intent.action.VIEW");
										// A single number goes straight to the same tel: intent
										// without a dialog.
										Uri data1 = Uri.parse("tel:"+ phone);
										intent3.setData(data1);
										StoreInfoActivity.this.startActivity(intent3);
			            	}
			            	

						}
					});
			return convertView;
		}

		class MainViewHolder {
			TextView nameTextView;
			RatingBar ratingBar;
			TextView addressTextView;
			TextView distanceTextView;
			ImageView callImageView;
			ImageView mapImageView;

		}
	}

	// 一级框类型项
	class classify {
		/**
		 * First-level category label, compared by text when picking the second-level array, and a
		 * drawable resource id for its icon.
		 */
		String type;
		int icon;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public int getIcon() {
			return icon;
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}

		public classify(String type, int icon) {
			super();
			this.type = type;
			this.icon = icon;
		}
	}

	/**
	 * Shows the five first-level categories with icon and label, reusing row views through
	 * ViewHolder.
	 */
	class TypeAdapter extends BaseAdapter {

		List<classify> list;

		public TypeAdapter(List<classify> list) {
			super();
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vholder;

			if (convertView == null) {
				vholder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_storeinfo_type, parent, false);
				vholder.icon = (ImageView) convertView.findViewById(R.id.popwindow_item_icon);
				vholder.type = (TextView) convertView.findViewById(R.id.popwindow_item_type);
				convertView.setTag(vholder);
			} else {
				vholder = (ViewHolder) convertView.getTag();
			}
			// icon holds a drawable resource id, resolved to a drawable on each bind.
			vholder.icon.setImageDrawable(getResources().getDrawable(list.get(position).getIcon()));
			vholder.type.setText(list.get(position).getType());
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView type;
		}

	}

	/**
	 * Lists one category array as plain text rows; getItem returns the string that becomes the
	 * search query.
	 */
	class Type2Adapter extends BaseAdapter {
		String[] strings;
		Context context;
		public Type2Adapter(String[] strings, Context context) {
			this.strings = strings;
			this.context = context;
		}
		//第二个类别个数
		public int getCount() {
			return strings.length;
		}//对象
		public Object getItem(int position) {
			return strings[position];
		}
		//ID值
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView,ViewGroup parent) {
			ViewHolder2 viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder2();
				// Inflates with the context passed to the constructor.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_storeinfo_type2, parent, false);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.popwindow_item_type2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder2) convertView.getTag();
			}
			viewHolder.textView.setText(strings[position]);
			return convertView;
		}

		class ViewHolder2 {
			TextView textView;
		}
	}
}
