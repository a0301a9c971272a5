/*
 * Runs a shopping screen with category icons in a left column, the goods of the chosen category or
 * search in a right list, a keyword search panel, and a cart kept as Shoppingcart rows in a local
 * xUtils database. onCreate calls init to bind views and tools, then getType fetches the
 * categories; its success callback picks the first category and starts MyAsynGetImgs and
 * MyAsyncTask. Each background task stores its raw reply in a shared String field and then posts a
 * message to handler, which parses that field on the main thread and refreshes the adapters. Every
 * cart change goes through dbUtils first and then getSum, which reloads the rows and recomputes
 * the badge, the price total and the cart panel height. Checkout sends the cart to the server
 * through CheckShoppingCartMyAc, and handler case 3 reads the reply.
 */
package com.obnorio.hanetong.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.BuyCommodity;
import com.obnorio.hanetong.bean.BuyType;
import com.obnorio.hanetong.bean.Shoppingcart;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.controller.ImageLoader;
import com.obnorio.hanetong.controller.MyListView;
import com.obnorio.hanetong.controller.WidthImageView;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网购Activity
 * 此种包括搜索功能，侧边栏列表框，有关网购上购，购物车等功能
 */
public class BuyActivity extends AppCompatActivity {

	RelativeLayout buy_height;
	MyListView listView_cart;
	LinearLayout buy_Progress;
	/**
	 * Category list that drives TypeAdapter; at most one entry holds selectID 0, which marks the
	 * highlighted category, and its order must match the icon pairs in bitmaps.
	 */
	List<BuyType> list_type = new ArrayList<>();
	TextView nogood_tv;
	InputMethodManager imm;
	ImageButton buy_search_background;
	LinearLayout search_good;
	GridView gridView;
	EditText search_et;
	/**
	 * Snapshot of the cart rows behind CartAdapter, replaced with a fresh query result on every
	 * getSum call.
	 */
	List<Shoppingcart> shoppingcarts = new ArrayList<>();
	/**
	 * Keyword suggestions from the server, shared by both keyword adapters and cleared before each
	 * refill.
	 */
	List<String> strings = new ArrayList<>();
	MyGridViewAdapter gridadapter;
	/**
	 * Set to 1 by search(); the back button then restarts the activity instead of only finishing
	 * it.
	 */
	int staus = 0;
	LinearLayout search_layout;
	/**
	 * True while the suggestion panel is closed, so the next tap or focus on the search box opens
	 * it; the open branch sets it false and the close branch sets it back to true.
	 */
	boolean searchHidden = true;
	CartAdapter cartAdapter;
	int position = 0;
	/**
	 * Two entries per category, filled off the main thread: index 2p is the selected icon of
	 * category p and 2p+1 the unselected one; for example category 3 uses entries 6 and 7.
	 */
	List<Bitmap> bitmaps = new ArrayList<>();
	/**
	 * Goods shown in the right list, refilled by handler cases 0 and 1.
	 */
	List<BuyCommodity> list_details = new ArrayList<>();
	//开启工具类
	BitmapUtils bitmapUtils;
	DbUtils dbUtils;
	HttpUtils httpUtils;
	/**
	 * Raw JSON of the last category goods request, written by MyAsyncTask and parsed by handler
	 * case 0.
	 */
	String data = "";
	/**
	 * Raw JSON of the last keyword search, written by MyAsyncTask1 and parsed by handler case 1.
	 */
	String result = "";
	/**
	 * Id of the selected category, read by MyAsyncTask when it runs; getType sets it to the first
	 * category and TypeAdapter clicks change it.
	 */
	String NavID = "";
	String keyWords = "";
	/**
	 * Checkout reply from CheckShoppingCartMyAc; handler case 3 skips it while it is empty.
	 */
	String checkString = "";
	/**
	 * Screen height in pixels, set in onCreate and used by getSum to cap the cart panel at half
	 * the screen.
	 */
	int height;
	//布局关联类
	TextView goodsNum_tv;
	ImageButton pay_ib;
	ImageButton shoppingCart_ib;
	TextView payNum_tv;
	//购物车总数
	int goodsNum = 0;
	LinearLayout buy_shoppingcart;
	ListView listView_type;
	ListView listView_details;
	TypeAdapter typeAdapter;
	BuyDetailsAdapter detailsAdapter;

	/**
	 * 数据展示
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Skips parsing when the request produced null, which leaves the previous goods on
				// screen.
				if (data != null) {
					try {
						// The old goods are cleared before parsing so a new category replaces them
						// rather than adding to them.
						if (list_details.size() > 0) {
							list_details.clear();
						}
						// The reply must have the form {"data":[...]}; each element is turned into
						// a BuyCommodity by its own parserJSON.
						JSONArray jsonArray = new JSONObject(data)
								.getJSONArray("data");
						// An empty array shows the no-goods label, and any other length hides it
						// again.
						if (jsonArray.length() == 0) {
							nogood_tv.setVisibility(View.VISIBLE);
						} else {
							nogood_tv.setVisibility(View.GONE);
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							BuyCommodity commodity = new BuyCommodity();
							commodity.parserJSON(jsonObject);
							list_details.add(commodity);
						}
						detailsAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						// 列表可能已清空
						detailsAdapter.notifyDataSetChanged();
						e.printStackTrace();
					}
				}
				break;
			case 1:
				if (result != null) {
					try {
						// Same parsing as case 0, but it reads the search reply in result.
						list_details.clear();
						JSONArray jsonArray = new JSONObject(result)
								.getJSONArray("data");
						if (jsonArray.length() == 0) {
							nogood_tv.setVisibility(View.VISIBLE);
						} else {
							nogood_tv.setVisibility(View.GONE);
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							BuyCommodity commodity = new BuyCommodity();
							commodity.parserJSON(jsonObject);
							list_details.add(commodity);
						}
						detailsAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						// 列表可能已清空
						detailsAdapter.notifyDataSetChanged();
						e.printStackTrace();
					}
				}
				break;
			case 2:
				// The adapter is only created here because TypeAdapter.getView indexes bitmaps at
				// 2*position, and that list is complete only once MyAsynGetImgs has posted this
				// message.
				typeAdapter = new TypeAdapter();
				listView_type.setAdapter(typeAdapter);
				typeAdapter.notifyDataSetChanged();
				// The goods list hidden by getType and the progress view are switched together
				// once the icons are ready.
				listView_details.setVisibility(View.VISIBLE);
				buy_Progress.setVisibility(View.GONE);
				break;
			case 3:
				Log.e("123", "CheckString=" + checkString);
				if (!checkString.equals("")) {
					try {
						List<Shoppingcart> list = dbUtils
								.findAll(Shoppingcart.class);
						// The reply must have the form {"code":{"Code":n,"Message":text}}; only
						// Code 1 continues to the order confirmation.
						JSONObject jsonObject = new JSONObject(checkString)
								.getJSONObject("code");
						int code = jsonObject.getInt("Code");
						String Message = jsonObject.getString("Message");
						if (code == 1) {
							// The confirmation screen gets the cart rows read again from the
							// database, the displayed price text from payNum_tv, and the type
							// "store".
							Intent intent = new Intent(
									getApplicationContext(),
									BuySureOrderActivity.class);
							intent.putExtra("list", (Serializable) list);
							intent.putExtra("sumPrice", payNum_tv.getText());
							intent.putExtra("type", "store");
							startActivity(intent);
						} else {
							// Any code other than 1 shows the server's Message to the user.
							Toast.makeText(getApplicationContext(), Message,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 有关于GridView的适配器
	 */
	class MyGridViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return strings.size();
		}

		@Override
		public Object getItem(int position) {
			return strings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			final ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.item_pop_nav, viewGroup, false);
				viewHolder.goodsName = (TextView) view
						.findViewById(R.id.item_pop_nav);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.goodsName.setText(strings.get(i));
			viewHolder.goodsName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row index i is captured when the row is bound, so the tap reads strings
					// at that index as it is when tapped.
					keyWords = strings.get(i);
					listView_type.setAdapter(new MyGridViewAdapterGood());
					search();
				}
			});

			return view;
		}

		class ViewHolder {
			TextView goodsName;
		}
	}

	/**
	 * 有关于GridView的适配器
	 */
	class MyGridViewAdapterGood extends BaseAdapter {
		@Override
		public int getCount() {
			return strings.size();
		}

		@Override
		public Object getItem(int position) {
			return strings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			final ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.item_buy_good, viewGroup, false);
				viewHolder.goodsName = (TextView) view
						.findViewById(R.id.item_buy_good);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.goodsName.setText(strings.get(i));
			viewHolder.goodsName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					keyWords = strings.get(i);
					search();
				}
			});

			return view;
		}

		class ViewHolder {
			TextView goodsName;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_buy);
		init();

		// An empty listener still makes this view clickable, so taps on it are consumed instead of
		// reaching the views behind it.
		findViewById(R.id.buy_null).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
		// 获取屏幕高度
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		height = wm.getDefaultDisplay().getHeight();
		// 首次进入，获取导航目录
		getType();
		getSum();
		detailsAdapter = new BuyDetailsAdapter();
		listView_details.setAdapter(detailsAdapter);
		findViewById(R.id.buy_finish).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// After a search the left column holds keywords, so back finishes and
						// launches a fresh BuyActivity to get the category view again; otherwise
						// it only finishes.
						if (staus == 1) {
							search_good.setVisibility(View.GONE);
							finish();
							startActivity(new Intent(BuyActivity.this,
									BuyActivity.class));
						} else {
							finish();
						}
						imm.hideSoftInputFromWindow(
								search_layout.getWindowToken(), 0);
					}
				});
		//结算
		pay_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!CheckInternet
						.IsHaveInternet(getApplicationContext())) {
					Toast.makeText(getApplicationContext(),
							R.string.Net_Unavailable, Toast.LENGTH_LONG)
							.show();
				} else {
					SharedPreferences preferences = getApplicationContext().getSharedPreferences("LoginInfo", MODE_PRIVATE);
					boolean Status = preferences.getBoolean("Status", false);
					if (!Status) {//判断是否登录
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
					} else {//已经登陆
						try {
							List<Shoppingcart> list = dbUtils.findAll(Shoppingcart.class);
							if (list.size() == 0) {
								Toast.makeText(getApplicationContext(), "请先选择商品", Toast.LENGTH_SHORT).show();
							}else{
								new CheckShoppingCartMyAc().execute();
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		// Toggles the cart panel, but an empty cart always hides it and shows a toast instead of
		// opening it.
		shoppingCart_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					try {
						List<Shoppingcart> list = dbUtils.findAll(Shoppingcart.class);
						if (list.size() == 0) {
							Toast.makeText(getApplicationContext(), "购物车为空", Toast.LENGTH_SHORT).show();
							buy_shoppingcart.setVisibility(View.GONE);
						} else if (buy_shoppingcart.getVisibility() == View.GONE) {
							buy_shoppingcart.setVisibility(View.VISIBLE);
						} else {
							buy_shoppingcart.setVisibility(View.GONE);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
			}
		});
		// 输入框的点击表示
		search_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap opens the suggestion panel, shows the keyboard, swaps the
				// placeholder background for a search icon and hint, and fetches the keyword
				// suggestions; the next tap closes the panel and hides the keyboard.
				if (searchHidden == true) {
					imm.showSoftInput(search_et, InputMethodManager.SHOW_FORCED);

					search_layout.setVisibility(View.VISIBLE);
					buy_search_background.setVisibility(View.GONE);
					search_et.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.buy_search, 0, 0, 0);
					search_et.setHint("搜索");
					httpUtils
							.send(HttpRequest.HttpMethod.GET,
									"http://203.0.113.1:8006/Ebuy/GetEbuyKeywords",
									new RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(
                                                ResponseInfo<String> responseInfo) {
                                            // The suggestion reply must have the form
                                            // {"data":["kw",...]}; the list is cleared first so
                                            // reopening the panel does not duplicate keywords. A
                                            // failed request is ignored and leaves the previous
                                            // keywords in the grid.
                                            if (responseInfo.result != null) {
                                                try {
                                                    if (strings.size() != 0) {
                                                        strings.clear();
                                                    }
                                                    JSONArray jsonarray = new JSONObject(
                                                            responseInfo.result)
                                                            .getJSONArray("data");
                                                    for (int i = 0; i < jsonarray
                                                            .length(); i++) {
                                                        strings.add(jsonarray
                                                                .getString(i));
                                                    }
                                                    gridadapter.notifyDataSetChanged();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(HttpException e,
                                                              String s) {

                                        }
                                    });
					searchHidden = false;
				} else {
					imm.hideSoftInputFromWindow(
							search_layout.getWindowToken(), 0);
					search_layout.setVisibility(View.GONE);
					searchHidden = true;
				}
			}
		});
		search_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the box loses focus while empty, the placeholder background returns and the
				// icon and hint are removed; text that is already typed keeps the search look.
				if (!hasFocus) {
					if ("".equals(search_et.getText().toString())) {
						buy_search_background.setVisibility(View.VISIBLE);
						search_et.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								0, 0);
						search_et.setHint("");
					}
				} else {
					// Gaining focus runs the same open and close toggle as a click on the box,
					// including the keyword request.
					if (searchHidden == true) {
						imm.showSoftInput(search_et, InputMethodManager.SHOW_FORCED);

						search_layout.setVisibility(View.VISIBLE);
						buy_search_background.setVisibility(View.GONE);
						search_et.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.buy_search, 0, 0, 0);
						search_et.setHint("搜索");
						httpUtils
								.send(HttpRequest.HttpMethod.GET,
										"http://203.0.113.1:8006/Ebuy/GetEbuyKeywords",
										new RequestCallBack<String>() {
                                            @Override
                                            public void onSuccess(
                                                    ResponseInfo<String> responseInfo) {
                                                if (responseInfo.result != null) {
                                                    try {
                                                        if (strings.size() != 0) {
                                                            strings.clear();
                                                        }
                                                        JSONArray jsonarray = new JSONObject(
                                                                responseInfo.result)
                                                                .getJSONArray("data");
                                                        for (int i = 0; i < jsonarray
                                                                .length(); i++) {
                                                            strings.add(jsonarray
                                                                    .getString(i));
                                                        }
                                                        gridadapter.notifyDataSetChanged();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(
                                                    HttpException e, String s) {

                                            }
                                        });
						searchHidden = false;
					} else {
						imm.hideSoftInputFromWindow(
								search_layout.getWindowToken(), 0);
						search_layout.setVisibility(View.GONE);
						searchHidden = true;
					}
				}
			}

		});
	}

	/**
	 * 初始化
	 */
	private void init() {
		buy_Progress = (LinearLayout) findViewById(R.id.buy_Progress_Info);
		nogood_tv = (TextView) findViewById(R.id.buy_nogoods_tv);

		// 输入法管理
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		search_good = (LinearLayout) findViewById(R.id.buy_search_good);
		search_layout = (LinearLayout) findViewById(R.id.buy_search_layout);
		gridView = (GridView) findViewById(R.id.popwindow_nav_gv);
		gridadapter = new MyGridViewAdapter();
		gridView.setAdapter(gridadapter);
		buy_search_background = (ImageButton) findViewById(R.id.buy_search_background);
		search_et = (EditText) findViewById(R.id.buy_search);
		//确定按钮的监听实践
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled; other actions return false so the
				// default handling still runs.
				boolean issave = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					// An empty query only shows a toast, but it still returns true so the search
					// action is consumed.
					if (("" + search_et.getText()).equals("")) {
						Toast.makeText(getApplicationContext(), "请输入关键字", Toast.LENGTH_SHORT).show();
					} else {
						keyWords = "" + search_et.getText();
						listView_type.setAdapter(new MyGridViewAdapterGood());
						search();
					}
					return true;
				}
				return issave;
			}
		});
		buy_height = (RelativeLayout) findViewById(R.id.buy_height);
		goodsNum_tv = (TextView) findViewById(R.id.buyfragment_tv_goodsnum);
		pay_ib = (ImageButton) findViewById(R.id.buyfragment_ib_pay);
		shoppingCart_ib = (ImageButton) findViewById(R.id.buyfragment_ib_shoppingcart);
		payNum_tv = (TextView) findViewById(R.id.buyfragment_tv_paynum);
		// 开启工具类
		bitmapUtils = new BitmapUtils(getApplicationContext());
		httpUtils = new HttpUtils();
		dbUtils = LocationApplication.getInstance()
				.getDbUtils();
		try {
			// Creates the Shoppingcart table on the first run so later findAll, tableIsExist and
			// save calls find it.
			dbUtils.createTableIfNotExist(Shoppingcart.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// 获取ListView
		listView_type = (ListView) findViewById(R.id.buyfragment_listview_type);
		listView_details = (ListView) findViewById(R.id.buyfragment_listview_details);
		buy_shoppingcart = (LinearLayout) findViewById(R.id.buy_shoppingcart);
		listView_cart = (MyListView) findViewById(R.id.buy_cart_listview);
		cartAdapter = new CartAdapter();
		listView_cart.setAdapter(cartAdapter);
		findViewById(R.id.buy_cart_deietecart).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Deletes every cart row; getSum then resets the badge, the total and the
						// cart adapter, and the panel is hidden.
						try {
							dbUtils.deleteAll(Shoppingcart.class);
							getSum();
							buy_shoppingcart.setVisibility(View.GONE);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 首次获取分类
	 */
	public void getType() {
		// The reply must have the form {"data":[{NavName,NavId,NavDescription},...]}; the first
		// category is preselected and its NavId becomes NavID before the goods task starts. A
		// failed request does nothing, so the progress view stays visible and the goods list stays
		// hidden.
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.1:8006/Ebuy/GetEbuyNav",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result != null) {
							try {
								// Clearing first keeps a repeated call from doubling the
								// categories.
								if (list_type.size() != 0) {
									list_type.clear();
								}
								JSONArray jsonArray = new JSONObject(
										responseInfo.result)
										.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									BuyType type = new BuyType();
									type.setNavName(jsonObject
											.getString("NavName"));
									type.setNavID(jsonObject.getString("NavId"));
									type.setNavDescription(jsonObject
											.getString("NavDescription"));
									if (i == 0) {
										type.setSelectID(0);
										NavID = jsonObject.getString("NavId");
									} else {
										type.setSelectID(1);
									}
									list_type.add(type);
								}
								// The goods list stays hidden until handler case 2 shows it, after
								// the icons have loaded.
								listView_details.setVisibility(View.GONE);
								new MyAsynGetImgs().execute();
								new MyAsyncTask().execute();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
	}

	/**
	 * 搜索功能实现
	 */
	private void search() {
		// The keyboard and suggestion panel close, the search results area is shown, staus becomes
		// 1 so back restarts the activity, and the keyword is put into the box before MyAsyncTask1
		// fetches results for handler case 1.
		imm.hideSoftInputFromWindow(search_layout.getWindowToken(), 0);
		search_layout.setVisibility(View.GONE);
		search_good.setVisibility(View.VISIBLE);
		staus = 1;
		search_et.setText(keyWords);
		new MyAsyncTask1().execute();
	}

	/**
	 * 获取商品总数
	 */
	public void getSum() {
		// The cart is read twice, once into shoppingcarts for CartAdapter and once into a local
		// list for the totals, and the cart list is then measured with unspecified size specs.
		int sum = 0;
		double priceSum = 0;// 初始化价格
		try {
			shoppingcarts = dbUtils.findAll(Shoppingcart.class);
			List<Shoppingcart> list = dbUtils
					.findAll(Shoppingcart.class);
			cartAdapter.notifyDataSetChanged();
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			listView_cart.measure(w, h);

			if (list.size() == 0) {//购物车中的物品为空
				buy_shoppingcart.setVisibility(View.GONE);
			}

			// More than five rows caps the panel at half the screen height, and five or fewer
			// wraps its content. The casts require the panel's layout parameters to be FrameLayout
			// ones.
			if (list.size() > 5) {
				FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) buy_shoppingcart
						.getLayoutParams(); // 取购物车布局当前的布局参数
				linearParams.height = height / 2;// 高度设为屏幕高度的一半
				buy_shoppingcart.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
			} else {
				FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) buy_shoppingcart
						.getLayoutParams(); // 取购物车布局当前的布局参数
				linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;// 高度自适应
				buy_shoppingcart.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
			}
			// An empty cart switches the pay button background and hides the count badge.
			if (list.size() == 0) {
				pay_ib.setBackgroundResource(R.drawable.h_pay3_button);
				goodsNum = 0;
				goodsNum_tv.setVisibility(View.GONE);
			} else {
				pay_ib.setBackgroundResource(R.drawable.h_pay_button);
				goodsNum_tv.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < list.size(); i++) {
				Shoppingcart s = list.get(i);
				sum += Integer.parseInt(s.getGoodsNum());
				goodsNum += Integer.parseInt(s.getGoodsNum());
				// The price is parsed as a double, multiplied by 100 and the count, and divided by
				// 100. For example, price "12.5" with count "3" adds 1250*3/100 = 37.5, which the
				// "##0.00" format shows as "￥37.50", while the badge shows 3.
				priceSum += (Double.parseDouble(s.getGoodsPrice()) * 100)
						* Integer.parseInt(s.getGoodsNum()) / 100;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// If the database query fails, sum and priceSum stay 0, so the badge shows "0" and the
		// total "￥0.00".
		goodsNum_tv.setText("" + sum);
		DecimalFormat fnum = new DecimalFormat("##0.00");
		String f1 = fnum.format(priceSum);
		payNum_tv.setText("￥" + f1);

	}

	/**
	 * activity从停止到重新启动
	 */
	@Override
	protected void onRestart() {
		// Recomputes the cart totals on return so they include any cart changes made while the
		// activity was stopped.
		super.onRestart();
		getSum();
	}

	/**
	 * 最左侧导航栏适配器
	 */

	class TypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_type.size();
		}

		@Override
		public Object getItem(int position) {
			return list_type.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewCache viewCache;
			if (convertView == null) {
				viewCache = new ViewCache();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_icon, null);
				viewCache.icon = (ImageView) convertView
						.findViewById(R.id.icon_imageview);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			viewCache.icon.setImageBitmap(bitmaps.get(position * 2 + 1));
			if (list_type.get(position).getSelectID() == 0) {
				viewCache.icon.setImageBitmap(bitmaps.get(position * 2));
			} else {
				viewCache.icon.setImageBitmap(bitmaps.get(position * 2 + 1));
			}
			viewCache.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks every category unselected, then the tapped one as selected, which
					// keeps exactly one highlighted.
					for (int i = 0; i < list_type.size(); i++) {
						list_type.get(i).setSelectID(1);
					}
					list_type.get(position).setSelectID(0);
					typeAdapter.notifyDataSetChanged();
					NavID = list_type.get(position).getNavID();
					if (!listView_details.isStackFromBottom()) {
						listView_details.setStackFromBottom(true);
					}
					listView_details.setStackFromBottom(false);
					new MyAsyncTask().execute();
				}
			});
			return convertView;
		}

		class ViewCache {
			ImageView icon;
		}
	}

	/**
	 * 购物车适配器
	 */
	class CartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shoppingcarts.size();
		}

		@Override
		public Object getItem(int i) {
			return shoppingcarts.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			final ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.item_shoppingcart, viewGroup, false);
				viewHolder.goodsName = (TextView) view
						.findViewById(R.id.item_shoppingcart_goodsname);
				viewHolder.goodsPrice = (TextView) view
						.findViewById(R.id.item_shoppingcart_goodsprice);
				viewHolder.goodsNum = (TextView) view
						.findViewById(R.id.item_shoppingcart_goodsnum);
				viewHolder.minus = (ImageButton) view
						.findViewById(R.id.item_shoppingcart_minus);
				viewHolder.plus = (ImageButton) view
						.findViewById(R.id.item_shoppingcart_plus);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.goodsName.setText(shoppingcarts.get(i).getGoodsName());
			viewHolder.goodsPrice.setText(shoppingcarts.get(i).getGoodsPrice());
			viewHolder.goodsNum.setText(shoppingcarts.get(i).getGoodsNum());
			viewHolder.plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if (dbUtils != null
								&& dbUtils.tableIsExist(Shoppingcart.class)) {
							Shoppingcart s = dbUtils
									.findFirst(Selector
											.from(Shoppingcart.class)
											.where("goodsId",
													"=",
													shoppingcarts.get(i)
															.getGoodsId()));
							// Counts are kept as strings, so the count is parsed, incremented and
							// stored back as text; the row text is set directly so it changes at
							// once.
							if (s != null) {
								s.setGoodsNum(""
										+ (Integer.parseInt(s.getGoodsNum()) + 1));
								dbUtils.update(s);
								cartAdapter.notifyDataSetChanged();
								viewHolder.goodsNum.setText(s.getGoodsNum());
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					getSum();
				}
			});
			viewHolder.minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if (dbUtils != null
								&& dbUtils.tableIsExist(Shoppingcart.class)) {
							Shoppingcart s = dbUtils
									.findFirst(Selector
											.from(Shoppingcart.class)
											.where("goodsId",
													"=",
													shoppingcarts.get(i)
															.getGoodsId()));

							if (s != null) {
								// A count that would drop to zero or below deletes the row, so "1"
								// removes the item while "3" becomes "2".
								if (Integer.parseInt(s.getGoodsNum()) - 1 <= 0) {
									dbUtils.delete(s);
									cartAdapter.notifyDataSetChanged();
								} else {
									s.setGoodsNum(""
											+ (Integer.parseInt(s.getGoodsNum()) - 1));
									dbUtils.update(s);
									viewHolder.goodsNum.setText(s.getGoodsNum());
								}
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					getSum();
				}
			});

			return view;
		}

		class ViewHolder {
			TextView goodsName;
			TextView goodsPrice;
			TextView goodsNum;
			ImageButton minus;
			ImageButton plus;
		}
	}

	/**
	 * 右侧商品详情更新
	 */
	class BuyDetailsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_details.size();
		}

		@Override
		public Object getItem(int i) {
			return list_details.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			ViewHodler viewHodler;
			if (view == null) {
				viewHodler = new ViewHodler();
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.item_buycommodity, null);
				viewHodler.icon = (WidthImageView) view
						.findViewById(R.id.item_buycommodity_icon);
				viewHodler.postfree = (ImageView) view
						.findViewById(R.id.item_buycommodity_postfree);
				viewHodler.goodsname = (TextView) view
						.findViewById(R.id.item_buycommodity_goodsname);
				viewHodler.unit = (TextView) view
						.findViewById(R.id.item_buycommodity_unit);
				viewHodler.goodsprice = (TextView) view
						.findViewById(R.id.item_buycommodity_goodsprice);
				viewHodler.originalcost = (TextView) view
						.findViewById(R.id.item_buycommodity_originalcost);
				viewHodler.prompt = (TextView) view
						.findViewById(R.id.item_buycommodity_prompt);
				viewHodler.plus = (ImageButton) view
						.findViewById(R.id.item_buycommodity_plus);
				view.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) view.getTag();
			}
			// An empty superscript path hides the badge image; otherwise it is loaded from the
			// image server.
			if (!list_details.get(i).getSuperscript().equals("")) {
				bitmapUtils.display(viewHodler.postfree,
						"http://203.0.113.1:8052"
								+ list_details.get(i).getSuperscript());
				viewHodler.postfree.setVisibility(View.VISIBLE);
			} else {
				viewHodler.postfree.setVisibility(View.GONE);
			}
			viewHodler.prompt.setText(list_details.get(i).getPrompt());
			viewHodler.icon.setRatio(2.0f);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The date with its dashes removed is added as a v= query value, so each day's image
			// requests use a different URL.
			String date = sdf.format(new Date());
			bitmapUtils.display(viewHodler.icon,
					"http://203.0.113.1:8052"
							+ list_details.get(i).getGoodsImgUrl() + "?v="
							+ date.replace("-", ""));
			viewHodler.goodsname.setText(list_details.get(i).getGoodsName());
			viewHodler.goodsprice.setText("￥"
					+ list_details.get(i).getGoodsPrice() + " ");
			viewHodler.originalcost.setText(list_details.get(i)
					.getOriginalCost());
			viewHodler.originalcost.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			viewHodler.unit.setText(list_details.get(i).getUnit());
			viewHodler.plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Stock is compared as text, so only the exact string "0" blocks adding to the
					// cart.
					if (list_details.get(i).getStock().equals("0")) {
						Toast.makeText(getApplicationContext(), "该商品没有库存了~",
								Toast.LENGTH_SHORT).show();
					} else {
						try {
							if (dbUtils != null
									&& dbUtils.tableIsExist(Shoppingcart.class)) {
								Shoppingcart s = dbUtils
										.findFirst(Selector
												.from(Shoppingcart.class)
												.where("goodsId",
														"=",
														list_details
																.get(i)
																.getGoodsId()));
								// An existing cart row for this goodsId gets one more unit;
								// otherwise a new row is saved with count "1" and the item's
								// price, weight and free-postage flag.
								if (s != null) {
									s.setGoodsNum(""
											+ (Integer.parseInt(s.getGoodsNum()) + 1));
									dbUtils.update(s);
								} else {
									dbUtils.save(new Shoppingcart(
											list_details.get(i).getGoodsId(),
											list_details.get(i).getGoodsName(),
											"1", list_details.get(i)
													.getGoodsPrice(),
											list_details.get(i).getWeight(),
											list_details.get(i).isPostFree()));
								}
							}
						} catch (DbException e) {
							// A database failure only shows a toast, and getSum still runs so the
							// display matches the stored cart.
							Toast.makeText(getApplicationContext(), "添加失败",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						getSum();
					}
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							BuyGoodsDetailsActivity.class);
					// Only the item's image list is passed to the details screen.
					intent.putExtra("ImgList", list_details.get(i).getImgList());
					startActivity(intent);
				}
			});

			return view;
		}

		class ViewHodler {
			WidthImageView icon;
			ImageView postfree;
			TextView goodsname;
			TextView goodsprice;
			TextView unit;
			TextView originalcost;
			TextView prompt;
			ImageButton plus;
		}
	}

	/**
	 * 异步的去网络请求--商品数据
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			data = AccessInterface.GetEbuyGoodsById(NavID);
			handler.sendEmptyMessage(0);
			return null;
		}
	}

	/**
	 * 搜索获取商品
	 */
	class MyAsyncTask1 extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			result = AccessInterface.SearchGoods(keyWords);
			handler.sendEmptyMessage(1);
			return null;
		}
	}

	/**
	 * 异步进行--图片加载
	 */

	class MyAsynGetImgs extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date = sdf.format(new Date());
			for (int i = 0; i < list_type.size(); i++) {
				if (!list_type.get(i).getNavDescription().equals("")) {
					// This local array named strings shadows the keyword list field, which is not
					// touched here.
					String[] strings = list_type.get(i).getNavDescription()
							.split(",");
					bitmaps.add(ImageLoader.getImg("http://203.0.113.1:8052"
							+ strings[0] + "?v=" + date.replace("-", "")));
					bitmaps.add(ImageLoader.getImg("http://203.0.113.1:8052"
							+ strings[1] + "?v=" + date.replace("-", "")));
				} else {// 无图标的分类也占两位，后面的分类图标不错位
					bitmaps.add(null);
					bitmaps.add(null);
				}
			}
			handler.sendEmptyMessage(2);
			return null;
		}
	}

	/**
	 * 进行--点击结算的异步请求
	 */
	class CheckShoppingCartMyAc extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			//获取用户数据
			StringBuilder sb = new StringBuilder();
			List<Shoppingcart> list = null;
			try {
				list = dbUtils.findAll(Shoppingcart.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			// Builds "goodsId,price,count" per row joined by semicolons with no trailing one; for
			// example two rows give "7,12.5,3;9,4.00,1".
			for (int i = 0; i < list.size(); i++) {
				Shoppingcart s = list.get(i);
				if (i != list.size() - 1) {
					sb.append(s.getGoodsId() + "," + s.getGoodsPrice() + "," + s.getGoodsNum() + ";");
				} else {
					sb.append(s.getGoodsId() + "," + s.getGoodsPrice() + "," + s.getGoodsNum());
				}
			}
			Log.e("123", "" + sb);
			SharedPreferences preferences = getSharedPreferences("LoginInfo", MODE_PRIVATE);
			// The phone number comes from the "LoginInfo" preferences and defaults to an empty
			// string when it is missing.
			checkString = AccessInterface.CheckEbuyOrder(preferences.getString("PhoneNo", ""), sb + "");
			handler.sendEmptyMessage(3);
			return null;
		}
	}
}
