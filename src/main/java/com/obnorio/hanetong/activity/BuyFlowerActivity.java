/*
 * Runs a flower shop screen: a category strip on one side, a goods list for the selected category,
 * and a cart panel backed by the local ShoppingcartOfFlower table. getType downloads the
 * categories, then starts MyAsynGetImgs for their icons and MyAsyncTask for the first category's
 * goods. The worker tasks write raw JSON or bitmaps into shared fields and post a message to the
 * handler, which rebuilds the lists on the main thread. Every cart change writes the table first
 * and then calls getSum, which re-reads the table and refreshes the cart list, totals, badge and
 * pay button from it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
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
import com.obnorio.hanetong.bean.ShoppingcartOfFlower;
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

public class BuyFlowerActivity extends AppCompatActivity {
    RelativeLayout buy_height;
    LinearLayout buy_shoppingcart;
    ImageButton buy_search_background,pay_ib,shoppingCart_ib;
    TextView goodsNum_tv, payNum_tv,nogood_tv;
    LinearLayout search_layout, search_good,buyflower_Progress;
    ListView listView_type, listView_details;
    GridView gridView;
    MyListView listView_cart;
    TypeAdapter typeAdapter;
    BuyDetailsAdapter detailsAdapter;
    CartAdapter cartAdapter;
    BitmapUtils bitmapUtils;
    HttpUtils httpUtils;
    DbUtils dbUtils;
    List<BuyType> list_type = new ArrayList<>();
    List<BuyCommodity> list_details = new ArrayList<>();
    /**
     * NavID is the category whose goods MyAsyncTask fetches; it stays "1" until getType reads the
     * first category, and tapping a category icon changes it. keyWords is the search text
     * MyAsyncTask1 sends.
     */
    String NavID = "1", keyWords = "";
    /**
     * The cart rows CartAdapter shows; getSum replaces this list with a fresh read of the table
     * each time it runs.
     */
    List<ShoppingcartOfFlower> shoppingcarts = new ArrayList<>();
    List<String> strings = new ArrayList<>();
    int staus = 0;
    int position = 0;
    /**
     * Holds two icons per category (nulls for one without icons), in category order. Index 2n is
     * the icon shown when category n is selected and 2n+1 the one shown when it is not.
     * MyAsynGetImgs fills it and TypeAdapter reads it.
     */
    List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Display height in pixels, read in onCreate; getSum caps the cart panel at half of it.
     */
    int height;
    /**
     * Raw JSON for a category's goods, written by MyAsyncTask on a worker thread and parsed by
     * message 0.
     */
    String data = "";
    /**
     * Raw JSON for search results, written by MyAsyncTask1 and parsed by message 1.
     */
    String result = "";
    /**
     * Created on the main thread when the activity is constructed, so its messages are handled on
     * the main thread, where adapters and views may be touched. The worker tasks only fill fields
     * and send a message code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 0 shows category goods from data, code 1 shows search results from result, and
            // code 2 shows the category strip once the icons have downloaded.
            switch (msg.what) {
                case 0:
                    if (data != null) {
                        try {
                            if (list_details.size() > 0) {
                                list_details.clear();
                            }
                            // Expects an object whose "data" key holds an array of goods. Each
                            // element goes to BuyCommodity.parserJSON. A missing key or a body
                            // that is not JSON lands in the catch below.
                            JSONArray jsonArray = new JSONObject(data).getJSONArray("data");
                            // An empty array shows the "no goods" text. Any other length hides it,
                            // so a result from an earlier category does not leave it showing.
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
                            // The list may already be cleared.
                            detailsAdapter.notifyDataSetChanged();
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    if (result != null) {
                        try {
                            // Search results replace whatever category goods were shown; both
                            // paths fill the same list_details and adapter.
                            list_details.clear();
                            JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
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
                            // The list may already be cleared.
                            detailsAdapter.notifyDataSetChanged();
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    // The adapter is created only here, after MyAsynGetImgs has added two bitmaps
                    // per category, because TypeAdapter.getView reads bitmaps by index and would
                    // go out of range earlier.
                    typeAdapter = new TypeAdapter();
                    listView_type.setAdapter(typeAdapter);
                    typeAdapter.notifyDataSetChanged();
                    buyflower_Progress.setVisibility(View.GONE);
                    listView_details.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Running item count; getSum adds each row's quantity to it and sets it to zero only when the
     * cart is empty. The badge text comes from getSum's local Sum.
     */
    int goodsNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_buy_flower);
        init();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        height = wm.getDefaultDisplay().getHeight();
        // Only starts the network request. Categories, icons and goods arrive later through the
        // callback and the handler.
        getType();
        getSum();
        // Message 0 is sent only after getType's callback has started MyAsyncTask, so this adapter
        // is set by the time list_details is filled.
        detailsAdapter = new BuyDetailsAdapter();
        listView_details.setAdapter(detailsAdapter);
        findViewById(R.id.buyflower_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pay_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ordering needs the network, so the check comes before the login and cart checks.
                if (!CheckInternet.IsHaveInternet(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), R.string.Net_Unavailable, Toast.LENGTH_LONG).show();
                } else {
                    // Login state is a boolean "Status" in the private "LoginInfo" preferences. If
                    // it is missing, it counts as logged out and opens LoginActivity instead of
                    // the order screen.
                    SharedPreferences loginSP = getApplicationContext().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
                    boolean Status = loginSP.getBoolean("Status", false);
                    if (!Status) {
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    } else {
                        try {
                            // The cart is read from the table rather than from shoppingcarts, so
                            // the order gets the stored quantities even if getSum has not run
                            // since the last change.
                            List<ShoppingcartOfFlower> list = dbUtils.findAll(ShoppingcartOfFlower.class);
                            Intent intent = new Intent(getApplicationContext(), BuySureOrderActivity.class);
                            if (list.size() == 0) {
                                Toast.makeText(getApplicationContext(), "请先选择商品", Toast.LENGTH_SHORT).show();
                            } else {
                                // Each flower cart row is copied into a Shoppingcart, the type
                                // BuySureOrderActivity receives under "list", with the post-free
                                // flag that keeps the row out of the postage weight.
                                List<Shoppingcart> list1 = new ArrayList<>();
                                for (int i = 0; i < list.size(); i++) {
                                    Shoppingcart shoppingcart = new Shoppingcart();
                                    shoppingcart.setGoodsId(list.get(i).getGoodsId());
                                    shoppingcart.setGoodsName(list.get(i).getGoodsName());
                                    shoppingcart.setGoodsNum(list.get(i).getGoodsNum());
                                    shoppingcart.setGoodsWeight(list.get(i).getGoodsWeight());
                                    shoppingcart.setGoodsPrice(list.get(i).getGoodsPrice());
                                    shoppingcart.setPostFree(list.get(i).isPostFree());
                                    list1.add(shoppingcart);
                                }
                                intent.putExtra("list", (Serializable) list1);
                                // Passes the displayed total text, including the ￥ prefix and two
                                // decimals from getSum, not a number.
                                intent.putExtra("sumPrice", payNum_tv.getText());
                                intent.putExtra("type", "flower");
                                startActivity(intent);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        shoppingCart_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // With an empty table the panel is forced hidden and a toast shown. Otherwise
                    // each tap toggles it between GONE and VISIBLE.
                    if (dbUtils.findAll(ShoppingcartOfFlower.class).size() == 0) {
                        Toast.makeText(getApplicationContext(), "购物车为空", Toast.LENGTH_SHORT).show();
                        buy_shoppingcart.setVisibility(View.GONE);
                    } else {
                        if (buy_shoppingcart.getVisibility() == View.GONE) {
                            buy_shoppingcart.setVisibility(View.VISIBLE);
                        } else {
                            buy_shoppingcart.setVisibility(View.GONE);
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Binds the bottom bar, lists and cart panel, and creates the image and HTTP helpers. It takes
     * the shared DbUtils from LocationApplication and makes sure the flower cart table exists
     * before anything queries it.
     */
    private void init() {
        buyflower_Progress = (LinearLayout) findViewById(R.id.buyflower_Progress_Info);
        nogood_tv=(TextView) findViewById(R.id.buyflower_nogoods_tv);
        buy_height = (RelativeLayout) findViewById(R.id.buyflower_height);
        goodsNum_tv = (TextView) findViewById(R.id.buyflower_tv_goodsnum);
        pay_ib=(ImageButton)findViewById(R.id.buyflower_ib_pay);
        shoppingCart_ib = (ImageButton) findViewById(R.id.buyflower_ib_shoppingcart);
        payNum_tv = (TextView) findViewById(R.id.buyflower_tv_paynum);
        bitmapUtils = new BitmapUtils(getApplicationContext());
        httpUtils = new HttpUtils();
        dbUtils = LocationApplication.getInstance().getDbUtils();
        try {
            // If table creation fails, the error is only printed. Later cart calls then go through
            // their own DbException handling.
            dbUtils.createTableIfNotExist(ShoppingcartOfFlower.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        listView_type = (ListView) findViewById(R.id.buyflower_listview_type);
        listView_details = (ListView) findViewById(R.id.buyflower_listview_details);
        buy_shoppingcart = (LinearLayout) findViewById(R.id.buyflower_shoppingcart);
        listView_cart = (MyListView) findViewById(R.id.buyflower_cart_listview);
        cartAdapter = new CartAdapter();
        listView_cart.setAdapter(cartAdapter);
        // Clearing the cart deletes every row, then getSum zeroes the badge and total and greys
        // the pay button before the panel is hidden.
        findViewById(R.id.buyflower_cart_deietecart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dbUtils.deleteAll(ShoppingcartOfFlower.class);
                    getSum();
                    buy_shoppingcart.setVisibility(View.GONE);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the category list. On success it marks the first category selected and makes it the
     * goods query, hides the goods list while loading, and starts the icon and goods tasks. With
     * AsyncTask's default serial executor the goods fetch runs after all icons have downloaded.
     */
    public void getType() {
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:8006/Ebuy/GetEbuyFlowerNav", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo.result != null) {
                    try {
                        // Clearing first means a repeated call does not add the categories twice
                        // to list_type.
                        if (list_type.size() != 0) {
                            list_type.clear();
                        }
                        JSONArray jsonArray = new JSONObject(responseInfo.result).getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            BuyType type = new BuyType();
                            type.setNavName(jsonObject.getString("NavName"));
                            type.setNavID(jsonObject.getString("NavId"));
                            type.setNavDescription(jsonObject.getString("NavDescription"));
                            // SelectID 0 marks the selected category and 1 an unselected one. Only
                            // index 0 starts selected, so its NavId becomes the first goods query.
                            if (i == 0) {
                                type.setSelectID(0);
                                NavID = jsonObject.getString("NavId");
                            } else {
                                type.setSelectID(1);
                            }
                            list_type.add(type);
                        }
                        // The goods list stays hidden until message 2 shows the category strip, so
                        // both appear together.
                        listView_details.setVisibility(View.GONE);
                        new MyAsynGetImgs().execute();
                        new MyAsyncTask().execute();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures are ignored: no categories load, and neither the icon task nor the goods
            // task starts.
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Switches the screen to search mode and fetches matches for keyWords on a worker thread. The
     * results arrive as message 1 and replace list_details.
     */
    private void search() {
        search_layout.setVisibility(View.GONE);
        search_good.setVisibility(View.VISIBLE);
        staus = 1;
        new MyAsyncTask1().execute();
    }

    /**
     * Recomputes everything derived from the cart table: the cart list contents, panel height, pay
     * button look, item badge and price total. Each path that changes the table calls it
     * afterwards. If a query throws, the badge and total still get whatever was summed before the
     * failure.
     */
    public void getSum() {
        double priceSum = 0;
        int Sum = 0;
        try {
            // The table is read twice: once into the field CartAdapter reads, and once into a
            // local list for the totals below.
            shoppingcarts = dbUtils.findAll(ShoppingcartOfFlower.class);
            List<ShoppingcartOfFlower> list = dbUtils.findAll(ShoppingcartOfFlower.class);
            cartAdapter.notifyDataSetChanged();
            // The cart list is measured with unspecified size, so the MyListView can report its
            // full content height before the panel height is chosen.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            listView_cart.measure(w, h);
            if (list.size() == 0) {
                buy_shoppingcart.setVisibility(View.GONE);
            }
            // More than five rows caps the panel at half the screen height, for example 960 px on
            // a 1920 px display. Five or fewer rows let it wrap its content.
            if (list.size() > 5) {
                FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) buy_shoppingcart.getLayoutParams();
                linearParams.height = height / 2;
                buy_shoppingcart.setLayoutParams(linearParams);
            } else {
                FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) buy_shoppingcart.getLayoutParams();
                linearParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                buy_shoppingcart.setLayoutParams(linearParams);
            }
            // An empty cart shows the inactive pay button and hides the badge. Any row shows the
            // active button and the badge.
            if (list.size() == 0) {
                pay_ib.setBackgroundResource(R.drawable.h_pay3_button);
                goodsNum = 0;
                goodsNum_tv.setVisibility(View.GONE);
            } else {
                pay_ib.setBackgroundResource(R.drawable.h_pay_button);
                goodsNum_tv.setVisibility(View.VISIBLE);
            }
            //计算金额
            for (int i = 0; i < list.size(); i++) {
                ShoppingcartOfFlower cart = list.get(i);
                Sum = Sum + Integer.parseInt(cart.getGoodsNum());
                goodsNum = goodsNum + Integer.parseInt(cart.getGoodsNum());
                // Each row adds price × quantity. For example, price "12.5" with quantity "3"
                // gives 12.5×100=1250, ×3=3750, /100=37.5. Quantities and prices are stored as
                // strings, so a non-numeric value throws a NumberFormatException that is not
                // caught here.
                priceSum = priceSum + Double.parseDouble(cart.getGoodsPrice())*100*Integer.parseInt(cart.getGoodsNum())/100;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Sum is reset on every call, so the badge always shows the current total quantity.
        goodsNum_tv.setText("" + Sum);
        // "##0.00" always prints two decimals and at least one integer digit, so 37.5 becomes
        // "37.50" and 0 becomes "0.00".
        DecimalFormat fnum = new DecimalFormat("##0.00");
        //保留两位小数
        String f1 = fnum.format(priceSum);
        payNum_tv.setText("￥" + f1);
    }

    /**
     * Re-reads the cart table when the user returns to this screen, so the badge, total and panel
     * match what is stored.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getSum();
    }

    /**
     * Shows list_details as goods cards. Tapping a card opens its image details, and its plus
     * button adds one unit to the cart table.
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
            ViewHodler viewHodler = null;
            if (view == null) {
                viewHodler = new ViewHodler();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_buycommodity, null);
                viewHodler.icon = (WidthImageView) view.findViewById(R.id.item_buycommodity_icon);
                viewHodler.postfree = (ImageView) view.findViewById(R.id.item_buycommodity_postfree);
                viewHodler.goodsname = (TextView) view.findViewById(R.id.item_buycommodity_goodsname);
                viewHodler.unit = (TextView) view.findViewById(R.id.item_buycommodity_unit);
                viewHodler.goodsprice = (TextView) view.findViewById(R.id.item_buycommodity_goodsprice);
                viewHodler.originalcost = (TextView) view.findViewById(R.id.item_buycommodity_originalcost);
                viewHodler.prompt = (TextView) view.findViewById(R.id.item_buycommodity_prompt);
                viewHodler.plus = (ImageButton) view.findViewById(R.id.item_buycommodity_plus);
                view.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) view.getTag();
            }
            // A non-empty superscript path is loaded as a corner badge. An empty one hides the
            // badge, which matters on recycled rows that showed one before.
            if (!list_details.get(i).getSuperscript().equals("")) {
                bitmapUtils.display(viewHodler.postfree, "http://203.0.113.10:8052" + list_details.get(i).getSuperscript());
                viewHodler.postfree.setVisibility(View.VISIBLE);
            } else {
                viewHodler.postfree.setVisibility(View.GONE);
            }
            viewHodler.prompt.setText(list_details.get(i).getPrompt());
            // Sets a width-to-height ratio of 2 on the WidthImageView for the product picture.
            viewHodler.icon.setRatio(2.0f);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
            String date = sdf.format(new Date());// 获取当前系统时间
            // Appends today's date as digits (yyyyMMdd with the dashes removed) as "?v=". The URL
            // changes once a day, so an image cached by URL is fetched again the next day.
            bitmapUtils.display(viewHodler.icon, "http://203.0.113.10:8052" + list_details.get(i).getGoodsImgUrl() + "?v=" + date.replace("-", ""));
            viewHodler.goodsname.setText(list_details.get(i).getGoodsName());
            viewHodler.goodsprice.setText("￥" + list_details.get(i).getGoodsPrice() + " ");
            viewHodler.originalcost.setText(list_details.get(i).getOriginalCost());
            // Setting the flags replaces the paint's existing flags with the strike-through flag
            // alone, giving the crossed-out original price.
            viewHodler.originalcost.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置样式 删除线样式
            viewHodler.unit.setText(list_details.get(i).getUnit());
            viewHodler.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a stock string of exactly "0" blocks adding. Any other value, including
                    // an empty one, lets the add go ahead.
                    if (list_details.get(i).getStock().equals("0")) {
                        Toast.makeText(getApplicationContext(), "该商品没有库存了~", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            if (dbUtils != null && dbUtils.tableIsExist(ShoppingcartOfFlower.class)) {
                                // The cart holds at most one row per goodsId that this code
                                // creates. A second tap increments that row's quantity string
                                // instead of saving a duplicate.
                                ShoppingcartOfFlower shoppingcart = dbUtils.findFirst(Selector.from(ShoppingcartOfFlower.class).where("goodsId", "=", list_details.get(i).getGoodsId()));
                                if (shoppingcart != null) {
                                    shoppingcart.setGoodsNum("" + (Integer.parseInt(shoppingcart.getGoodsNum()) + 1));
                                    dbUtils.update(shoppingcart);
                                } else {
                                    // A new row starts with quantity "1" and copies the goods'
                                    // price, weight and post-free flag at the moment of adding.
                                    dbUtils.save(new ShoppingcartOfFlower(list_details.get(i).getGoodsId(), list_details.get(i).getGoodsName(), "1", list_details.get(i).getGoodsPrice(), list_details.get(i).getWeight(), list_details.get(i).isPostFree()));
                                }
                            }
                        } catch (DbException e) {
                            Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        // Runs even when the add failed, so the panel and totals always show what
                        // the table holds.
                        getSum();
                    }
                }
            });
            // The whole card opens BuyGoodsDetailsActivity, passing only the item's image list.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), BuyGoodsDetailsActivity.class);
                    intent.putExtra("ImgList", list_details.get(i).getImgList());
                    startActivity(intent);
                }
            });
            return view;
        }

        class ViewHodler {
            WidthImageView icon;
            ImageView postfree;
            TextView goodsname, unit, goodsprice, originalcost,prompt;
            ImageButton plus;
        }
    }

    /**
     * Shows shoppingcarts in the cart panel with plus and minus buttons. Each button re-reads the
     * row by goodsId, writes the new quantity to the table and then calls getSum, which replaces
     * shoppingcarts and refreshes this adapter.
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
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_shoppingcart, viewGroup, false);
                viewHolder.goodsName = (TextView) view.findViewById(R.id.item_shoppingcart_goodsname);
                viewHolder.goodsPrice = (TextView) view.findViewById(R.id.item_shoppingcart_goodsprice);
                viewHolder.goodsNum = (TextView) view.findViewById(R.id.item_shoppingcart_goodsnum);
                viewHolder.minus = (ImageButton) view.findViewById(R.id.item_shoppingcart_minus);
                viewHolder.plus = (ImageButton) view.findViewById(R.id.item_shoppingcart_plus);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.goodsName.setText(shoppingcarts.get(i).getGoodsName());
            viewHolder.goodsPrice.setText(shoppingcarts.get(i).getGoodsPrice());
            viewHolder.goodsNum.setText(shoppingcarts.get(i).getGoodsNum());
            // A final copy is needed so the click listeners can update this row's quantity text
            // straight away, before getSum refreshes the list.
            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (dbUtils != null && dbUtils.tableIsExist(ShoppingcartOfFlower.class)) {
                            // The row is loaded again from the table rather than taken from
                            // shoppingcarts, so the increment starts from the stored quantity.
                            ShoppingcartOfFlower shoppingcart = dbUtils.findFirst(Selector.from(ShoppingcartOfFlower.class).where("goodsId", "=", shoppingcarts.get(i).getGoodsId()));
                            if (shoppingcart != null) {
                                shoppingcart.setGoodsNum("" + (Integer.parseInt(shoppingcart.getGoodsNum()) + 1));
                                dbUtils.update(shoppingcart);
                                cartAdapter.notifyDataSetChanged();
                                finalViewHolder.goodsNum.setText(shoppingcart.getGoodsNum());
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
                        if (dbUtils != null && dbUtils.tableIsExist(ShoppingcartOfFlower.class)) {
                            ShoppingcartOfFlower shoppingcart = dbUtils.findFirst(Selector.from(ShoppingcartOfFlower.class).where("goodsId", "=", shoppingcarts.get(i).getGoodsId()));
                            if (shoppingcart != null) {
                                // Going from 1 to 0 deletes the row instead of storing zero, so
                                // the cart never keeps empty rows. For example, quantity "1" is
                                // removed and "3" becomes "2".
                                if (Integer.parseInt(shoppingcart.getGoodsNum()) - 1 <= 0) {
                                    dbUtils.delete(shoppingcart);
                                    cartAdapter.notifyDataSetChanged();
                                } else {
                                    shoppingcart.setGoodsNum("" + (Integer.parseInt(shoppingcart.getGoodsNum()) - 1));
                                    dbUtils.update(shoppingcart);
                                    finalViewHolder.goodsNum.setText(shoppingcart.getGoodsNum());
                                }
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // getSum re-reads the table, so a deleted row drops out of the list and the
                    // panel hides itself when the cart becomes empty.
                    getSum();
                }
            });
            return view;
        }

        class ViewHolder {
            TextView goodsName, goodsPrice, goodsNum;
            ImageButton plus, minus;
        }
    }

    /**
     * Shows one icon per category in list_type and handles selection. Tapping an icon makes that
     * category the only selected one, redraws the strip and reloads the goods for its NavID.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewCache viewCache = null;
            if (convertView == null) {
                viewCache = new ViewCache();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_icon, null);
                viewCache.icon = (ImageView) convertView.findViewById(R.id.icon_imageview);
                convertView.setTag(viewCache);
            } else {
                viewCache = (ViewCache) convertView.getTag();
            }
            // Picks the icon by the 2n/2n+1 layout of bitmaps. For example, category 3 shows
            // bitmaps[6] when selected and bitmaps[7] otherwise.
            viewCache.icon.setImageBitmap(bitmaps.get(position * 2 + 1));
            if (list_type.get(position).getSelectID() == 0) {
                viewCache.icon.setImageBitmap(bitmaps.get(position * 2));
            } else {
                viewCache.icon.setImageBitmap(bitmaps.get(position * 2 + 1));
            }
            viewCache.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every category is set unselected first, so exactly one ends up with SelectID
                    // 0 after the tapped one is marked.
                    for (int i = 0; i < list_type.size(); i++) {
                        list_type.get(i).setSelectID(1);
                    }
                    list_type.get(position).setSelectID(0);
                    typeAdapter.notifyDataSetChanged();
                    // MyAsyncTask reads NavID when it runs, so it must be set before the task
                    // starts below.
                    NavID = list_type.get(position).getNavID();
                    // The flag is set to true and then back to false, so each tap changes it twice
                    // and the goods list lays itself out again with normal top-down stacking.
                    if (!listView_details.isStackFromBottom()) {
                        listView_details.setStackFromBottom(true);
                    }
                    listView_details.setStackFromBottom(false);
                    // The result arrives as message 0, which clears list_details and refills it
                    // with the new category's goods.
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
     * Downloads both icons for each category on a worker thread. A non-empty NavDescription must
     * hold at least two comma-separated paths: first the selected icon, then the unselected one.
     * Categories with an empty description add two nulls, so they show no icon and the later
     * categories keep their places in bitmaps.
     */
    class MyAsynGetImgs extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread because ImageLoader.getImg downloads each image synchronously.
         * Bitmaps are appended in category order, two per category, which is the indexing
         * TypeAdapter relies on.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            // Both URLs get the same "?v=" date suffix used for the goods pictures, so the icons
            // are fetched again once the day changes.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
            String date = sdf.format(new Date());// 获取当前系统时间
            for (int i = 0; i < list_type.size(); i++) {
                if (!list_type.get(i).getNavDescription().equals("")) {
                    String[] strings = list_type.get(i).getNavDescription().split(",");
                    bitmaps.add(ImageLoader.getImg("http://203.0.113.10:8052" + strings[0] + "?v=" + date.replace("-", "")));
                    bitmaps.add(ImageLoader.getImg("http://203.0.113.10:8052" + strings[1] + "?v=" + date.replace("-", "")));

                } else {
                    bitmaps.add(null);
                    bitmaps.add(null);
                }
            }
            // Sent only after every category has its two entries, so message 2 can build
            // TypeAdapter knowing every index it reads exists.
            handler.sendEmptyMessage(2);
            return null;
        }
    }

    /**
     * Fetches the goods of the current NavID on a worker thread and hands the JSON to the handler
     * as message 0.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected  Void doInBackground(Void... voids) {
            // AccessInterface.GetEbuyGoodsById is called off the main thread. The handler reads
            // data after message 0, so the field must be written before the message is sent.
            data = AccessInterface.GetEbuyGoodsById(NavID);
            handler.sendEmptyMessage(0);
            return null;
        }
    }

    /**
     * Fetches search matches for keyWords on a worker thread and hands the JSON to the handler as
     * message 1.
     */
    class MyAsyncTask1 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // As with data, the field is written before the message, so message 1 parses this
            // response.
            result = AccessInterface.SearchGoods(keyWords);
            handler.sendEmptyMessage(1);
            return null;
        }
    }
}
