/*
 * Shows a checkout screen for a list of cart items, works out a weight-based shipping charge, and
 * submits the order before handing off to a payment step. onCreate fetches the shipping rates
 * asynchronously, binds views through init(), fills the totals from the launching intent and wires
 * the address, payment-choice and pay buttons. The shipping charge is recomputed when the rates
 * arrive, using an address already held in ParameterConfig, and again when AddressManage returns a
 * new address; both paths write distributionprice and the actual-pay text. Tapping pay reads the
 * chosen fields and runs MyAsyncTask1, which creates the order off the main thread and posts
 * message 0 to handler, which starts payment for the returned order ID.
 */
package com.obnorio.hanetong.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.Shoppingcart;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.controller.MyDateTimePickDialog;
import com.obnorio.hanetong.controller.MyListView;
import com.obnorio.hanetong.controller.MyUtils;
import com.obnorio.hanetong.model.ParameterConfig;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.obnorio.hanetong.wxapi.NewPayMethod;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold view references, the cart list received through the intent, and the order values
 * shared by the click listeners, the rate callback, the background task and the handler. Money
 * values are kept as display strings starting with a currency sign, which later code strips with
 * substring(1).
 */
public class BuySureOrderActivity extends ActionBarActivity {
    TextView totalprice_tv, distributionprice_tv, actualpay_tv, address_name_tv,
            address_phone_tv, address_address_tv;
    EditText et_remark,et_deliveryTime;
    LinearLayout L_deliveryTime;
    MyListView listView;
    ListAdapter listAdapter;
    RelativeLayout pay1_rLayout, pay2_rLayout, pay3_rLayout,
            address_rlayout;
    ImageButton pay1_ib, pay2_ib, pay3_ib, pay_ib, choiceAddress_ib;
    HttpUtils httpUtils;
    List<Shoppingcart> list;
    /**
     * Raw response text from the order-creation call, written by MyAsyncTask1 on a background
     * thread and parsed by handler after message 0.
     */
    String data;
    String address_name, address_phone, address_address,totalprice,actualpay;
    /**
     * Selected payment option, one of "1", "2" or "3", set by the six payment listeners and mapped
     * to a channel argument in handler; defaults to "1".
     */
    String PayType = "1";
    /**
     * Address type of the chosen address; "0" makes the shipping charge zero, and any other value
     * uses the weight formula.
     */
    String AddressType = "1";
    /**
     * Shipping charge as a currency-prefixed string such as "￥15.00". It is only assigned in the
     * rate callback's address branch and in onActivityResult, so the order task depends on one of
     * them having run.
     */
    String distributionprice;
    String remark="";
    String deliveryTime="";

    /**
     * Rate values from the server: the base charge initialCost covers weight up to first, and each
     * unit of weight beyond first costs Additional. Example: first 1, initialCost 10, Additional 2
     * and a total weight of 3.5 give (3.5 - 1) * 2 + 10 = 15.00.
     */
    double first;
    double initialCost;
    double Additional;
    /**
     * Running total filled by getWeightSum, which adds to it, so callers reset it to 0 first.
     */
    double weightSum = 0;
    /**
     * "flower" or "store" from the launching intent; decides whether the delivery time row shows
     * and whether it must be filled before ordering.
     */
    String type="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_sure_order);
        getSupportActionBar().hide();
        httpUtils = new HttpUtils();
        // The rates request runs asynchronously. Its callback reads views bound by init() and the
        // total set further down, so it relies on arriving after those lines of onCreate have run.
        httpUtils.send(HttpRequest.HttpMethod.GET,  "http://203.0.113.10:8006/Ebuy/CalculatePostCode", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (responseInfo.result != null) {
                        // The response must hold a "data" object whose First, Pay and Additional
                        // fields are numeric strings. A missing field throws JSONException, which
                        // is only printed, and the rates stay at 0.
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                        first = Double.parseDouble(jsonObject1.getString("First"));
                        initialCost = Double.parseDouble(jsonObject1.getString("Pay"));
                        Additional = Double.parseDouble(jsonObject1.getString("Additional"));


                        // An address remembered in ParameterConfig from an earlier visit is reused
                        // here, so the shipping charge can be shown without opening the address
                        // screen; an empty buyName means none is stored.
                        if (!ParameterConfig.buyName.equals("")) {
                            address_rlayout.setVisibility(View.VISIBLE);
                            address_name_tv.setText(ParameterConfig.buyName);
                            address_phone_tv.setText(ParameterConfig.buyPhone);
                            AddressType = ParameterConfig.buyAddType;
                            address_address_tv.setText(ParameterConfig.buyAddress);
                            address_address_tv.setTextColor(Color.BLACK);
                            if (AddressType.equals("0")) {
                                distributionprice = "￥" + "0.00";
                            } else {
                                weightSum = 0;
                                getWeightSum();

                                if (weightSum == 0) {
                                    distributionprice = "￥" + "0.00";
                                } else {
                                    // On this path a total weight equal to first is charged the
                                    // base price only; weights above it pay the extra rate on the
                                    // excess.
                                    if (weightSum <= first) {
                                        // initialCost is concatenated as a double, so it shows in
                                        // Java's default form, e.g. 10.0 rather than 10.00; the
                                        // later substring(1) parse still works.
                                        distributionprice = "￥" + initialCost;
                                    } else {
                                        double weight = (weightSum - first) * Additional + initialCost;
                                        DecimalFormat fnum = new DecimalFormat("##0.00");
                                        String sumWeightPrice = fnum.format(weight);
                                        distributionprice = "￥" + sumWeightPrice;
                                    }
                                }
                            }
                            totalprice = "" + totalprice_tv.getText();
                            distributionprice_tv.setText(distributionprice);
                            // Both strings start with the currency sign, which substring(1) drops
                            // before parsing. For example, "￥20.00" plus "￥15.00" gives 35.00,
                            // shown as "￥35.00".
                            double allprice = Double.parseDouble(totalprice.substring(1)) + Double.parseDouble(distributionprice.substring(1));
                            actualpay_tv.setText("￥" + new DecimalFormat("##0.00").format(allprice));
                        } else {
                            address_rlayout.setVisibility(View.GONE);
                            address_address_tv.setText("请选择或新增一个配送地址");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Without the rates no shipping cost can be charged, so no order is taken here.
                Toast.makeText(getApplicationContext(), "获取运费失败，请稍后重试", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        Intent intent = getIntent();
        // The launching screen passes the cart items as a serializable List; the adapter, the
        // weight sum and the order string all read this same list.
        list = (List) intent.getSerializableExtra("list");

        init();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Calendar calendar = Calendar.getInstance();
        // roll advances the day of year by one without carrying into the year. The deprecated Date
        // constructor then takes getYear(), the year minus 1900, and builds that date at 08:00 as
        // the default delivery time.
        calendar.roll(Calendar.DAY_OF_YEAR, 1);
        Date d = new Date(calendar.getTime().getYear(),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH), 8, 0);
        // currentTime is final so the click listener can pass it to MyDateTimePickDialog as the
        // initial value; the dialog is given et_deliveryTime to write its choice into.
        final String currentTime = formatter.format(d);
        et_deliveryTime.setText(currentTime);
        et_deliveryTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDateTimePickDialog dateTimePicKDialog = new MyDateTimePickDialog(
                        BuySureOrderActivity.this,
                        currentTime
                );
                dateTimePicKDialog.dateTimePicKDialog(et_deliveryTime);
            }
        });

        //该界面为鲜花界面与商城界面公用，鲜花配送需要填配送时间，商城配送不需要，根据接收到的intent中的type判断是哪一个界面跳过来的。
        type = intent.getStringExtra("type");
        // type is read without a null check, so launching intents must supply "type"; values other
        // than the two known ones leave the row in its layout default.
        if (type.equals("flower")){
            L_deliveryTime.setVisibility(View.VISIBLE);
        }else if(type.equals("store")){
            L_deliveryTime.setVisibility(View.GONE);
        }

        // sumPrice must be a currency-prefixed string, because later code strips the first
        // character before parsing. The actual pay starts equal to it until a shipping charge is
        // added.
        totalprice_tv.setText(intent.getStringExtra("sumPrice"));
        actualpay_tv.setText(intent.getStringExtra("sumPrice"));

        choiceAddress_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request code 2 links this launch to the address branch of onActivityResult; flag
                // "0" and GiftNo "NOGift" are passed through to AddressManage.
                Intent intent = new Intent(BuySureOrderActivity.this, AddressManage.class);
                intent.putExtra("flag", "0");
                intent.putExtra("GiftNo" , "NOGift");
                startActivityForResult(intent, 2);
            }
        });


        findViewById(R.id.buysureorder_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each payment row and its image button have the same effect: mark the chosen button,
        // clear the other two and set PayType. Tapping either the row or the icon therefore
        // selects the option.
        pay1_rLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay1_ib.setBackgroundResource(R.drawable.c_yes_button);
                pay2_ib.setBackgroundResource(R.drawable.c_no_button);
                pay3_ib.setBackgroundResource(R.drawable.c_no_button);
                PayType = "1";
            }
        });

        pay2_rLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay2_ib.setBackgroundResource(R.drawable.c_yes_button);
                pay1_ib.setBackgroundResource(R.drawable.c_no_button);
                pay3_ib.setBackgroundResource(R.drawable.c_no_button);
                PayType = "2";
            }
        });
        pay3_rLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay3_ib.setBackgroundResource(R.drawable.c_yes_button);
                pay2_ib.setBackgroundResource(R.drawable.c_no_button);
                pay1_ib.setBackgroundResource(R.drawable.c_no_button);
                PayType = "3";
            }
        });


        pay1_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay1_ib.setBackgroundResource(R.drawable.c_yes_button);
                pay2_ib.setBackgroundResource(R.drawable.c_no_button);
                pay3_ib.setBackgroundResource(R.drawable.c_no_button);
                PayType = "1";
            }
        });

        pay2_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay2_ib.setBackgroundResource(R.drawable.c_yes_button);
                pay1_ib.setBackgroundResource(R.drawable.c_no_button);
                pay3_ib.setBackgroundResource(R.drawable.c_no_button);
                PayType = "2";
            }
        });
        pay3_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay3_ib.setBackgroundResource(R.drawable.c_yes_button);
                pay2_ib.setBackgroundResource(R.drawable.c_no_button);
                pay1_ib.setBackgroundResource(R.drawable.c_no_button);
                PayType = "3";
            }
        });


        pay_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in this order: network, then MyUtils.isFastClick to drop rapid repeat
                // taps, then the address, then the delivery time for flower orders.
                if (!CheckInternet.IsHaveInternet(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), "检测到手机未连接网络,请先打开网络"
                            , Toast.LENGTH_LONG).show();
                } else if (MyUtils.isFastClick() == false) {
                    // If the name and phone views still show their placeholder texts, no address
                    // has been chosen yet.
                    if (address_name_tv.getText().equals("姓名") &&
                            address_phone_tv.getText().equals("号码")) {
                        Toast.makeText(getApplicationContext(), "请选择收货地址", Toast.LENGTH_SHORT).show();
                    } else {
                        address_name = address_name_tv.getText().toString().trim();

                        address_phone = address_phone_tv.getText().toString().trim();

                        address_address = address_address_tv.getText().toString().trim();

                        String makeOrderPrice;
                        makeOrderPrice = actualpay_tv.getText().toString() ;

                        // The payable amount without its currency sign is published in
                        // ParameterConfig.Order_Price for use outside this activity.
                        ParameterConfig.Order_Price = makeOrderPrice.substring(1);

                        totalprice = totalprice_tv.getText().toString().trim();

                        actualpay = actualpay_tv.getText().toString().trim();
                        remark = et_remark.getText().toString();
                        deliveryTime = et_deliveryTime.getText().toString();

                        if (type.equals("flower") && deliveryTime.equals("")){
                            Toast.makeText(getApplicationContext(),"请输入配送时间",Toast.LENGTH_SHORT).show();
                        }else{
                            new MyAsyncTask1().execute();
                        }


                    }

                }
            }
        });

    }

    /**
     * Adds weight times quantity into weightSum for each item that is not post-free. For example,
     * one item of weight 0.5 with quantity 2 plus a post-free item gives 1.0. Weight and quantity
     * are parsed from strings, so a non-numeric value throws NumberFormatException.
     */
    public void getWeightSum() {
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isPostFree()) {
                weightSum = weightSum + (Double.parseDouble(list.get(i).getGoodsWeight()) * (Double.parseDouble(list.get(i).getGoodsNum())));
            }
        }
    }

    /**
     * Runs the blocking order call off the main thread and hands the reply to handler, since views
     * may only be touched on the main thread.
     */
    class MyAsyncTask1 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            SharedPreferences sp = getApplicationContext().getSharedPreferences("LoginInfo",
                    Context.MODE_PRIVATE);

            StringBuilder list_goods = new StringBuilder();

            // Builds "id,price,num" for each item, joined by semicolons with no trailing one; two
            // items give, for example, "7,9.9,2;8,5,1".
            for (int i = 0; i < list.size(); i++) {
                Shoppingcart item = list.get(i);

                if (i != list.size() - 1) {

                    list_goods.append(item.getGoodsId() + "," + item.getGoodsPrice()
                            + "," + item.getGoodsNum() + ";");
                } else {

                    list_goods.append(item.getGoodsId() + "," + item.getGoodsPrice()
                            + "," + item.getGoodsNum());
                }
            }

            // The login phone number comes from the "LoginInfo" preferences and defaults to an
            // empty string. The shipping charge is sent without its currency sign, and the address
            // string fills two parameters.
            data = AccessInterface.CreateEbuyOrder(sp.getString("PhoneNo", ""),
                    list_goods + "", distributionprice.substring(1), address_name,
                    address_phone, address_address, address_address, PayType, AddressType,remark,deliveryTime);


            // Only what-code 0 is sent; the result travels through the shared data field rather
            // than the message.
            handler.sendEmptyMessage(0);


            return null;
        }
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and can
     * show toasts and start payment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.e("123", data);

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("code");

                        // A positive Code under "code" means the order was created and "data"
                        // holds its ID; otherwise the server's Message is shown.
                        if (jsonObject1.getInt("Code") > 0) {
                            String orderID = jsonObject.getString("data");
                            String price = actualpay.substring(1);
                            // PayType "1", "2" and "3" map to PayMethod channel arguments "3", "1"
                            // and "2". Only this first branch uses the return value, re-enabling
                            // the pay button when it is false.
                            if (PayType.equals("1")) {
                                System.out.println("微信支付....");
                                boolean flag1 = new NewPayMethod().PayMethod(orderID,BuySureOrderActivity.this,"3","shopping");
                                if (!flag1){
                                    pay_ib.setEnabled(true);
                                    pay_ib.setBackgroundResource(R.drawable.button_background);
                                }
                            } else if (PayType.equals("2")) {
                                System.out.println("支付宝支付....");
                                boolean flag1 = new NewPayMethod().PayMethod(orderID,BuySureOrderActivity.this,"1","shopping");

                            } else if (PayType.equals("3")) {
                                System.out.println("银联支付....");
                                boolean flag1 =new NewPayMethod().PayMethod(orderID,BuySureOrderActivity.this,"2","shopping");
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),jsonObject1.getString("Message").toString(),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Binds every view the listeners and callbacks use, so it must run before any of them. The
     * adapter created here reads list, which is why onCreate sets list first.
     */
    private void init() {
        et_deliveryTime =  (EditText) findViewById(R.id.sureorder_deliveryTime);
        L_deliveryTime = (LinearLayout) findViewById(R.id.sureorder_L_deliveryTime);
        et_remark = (EditText) findViewById(R.id.sureorder_remark);
        address_rlayout = (RelativeLayout) findViewById(R.id.sureorder_address_rlayout);

        choiceAddress_ib = (ImageButton) findViewById(R.id.sureorder_choiceaddress);
        pay_ib = (ImageButton) findViewById(R.id.sureorder_pay);



        listView = (MyListView) findViewById(R.id.sureorder_listview);
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);

        address_name_tv = (TextView) findViewById(R.id.sureorder_address_name);
        address_phone_tv = (TextView) findViewById(R.id.sureorder_address_phone);
        address_address_tv = (TextView) findViewById(R.id.sureorder_address_address);
        totalprice_tv = (TextView) findViewById(R.id.sureorder_totalprice);
        distributionprice_tv = (TextView) findViewById(R.id.sureorder_distributionprice);
        actualpay_tv = (TextView) findViewById(R.id.sureorder_actualpay);

        pay1_rLayout = (RelativeLayout) findViewById(R.id.sureorder_pay1);
        pay2_rLayout = (RelativeLayout) findViewById(R.id.sureorder_pay2);
        pay3_rLayout = (RelativeLayout) findViewById(R.id.sureorder_pay3);

        pay1_ib = (ImageButton) findViewById(R.id.sureorder_pay1_ib);
        pay2_ib = (ImageButton) findViewById(R.id.sureorder_pay2_ib);
        pay3_ib = (ImageButton) findViewById(R.id.sureorder_pay3_ib);


    }

    /**
     * Shows one row per cart item, using the ViewHolder stored in the row's tag so recycled rows
     * skip the findViewById lookups.
     */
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_list, parent, false);
                holder.goodsname = (TextView) convertView.findViewById(R.id.item_list_goodsname);
                holder.goodsnum = (TextView) convertView.findViewById(R.id.item_list_goodsnum);
                holder.goodsprice = (TextView) convertView.findViewById(R.id.item_list_goodsprice);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.goodsname.setText(list.get(position).getGoodsName());
            holder.goodsnum.setText(list.get(position).getGoodsNum() + "份");


            // The row total is quantity times unit price, both parsed from strings; for example, 3
            // at 4.5 shows as "￥13.50".
            double price = Double.parseDouble(list.get(position).getGoodsNum()) *Double.parseDouble(list.get(position).getGoodsPrice());
            DecimalFormat fnum = new DecimalFormat("##0.00");
            String   money=fnum.format(price);
            holder.goodsprice.setText("￥" + money);


            return convertView;

        }

        class ViewHolder {
            TextView goodsname, goodsnum, goodsprice;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 收货地址页面返回
        if (requestCode == 2&&resultCode==1) {
            // The chosen address is both shown and copied into ParameterConfig, so the rate
            // callback can restore it on a later visit.
            address_rlayout.setVisibility(View.VISIBLE);

            address_name_tv.setText(data.getStringExtra("name"));
            address_phone_tv.setText(data.getStringExtra("phone"));
            AddressType = data.getStringExtra("AddType");
            address_address_tv.setText(data.getStringExtra("address"));
            ParameterConfig.buyName = data.getStringExtra("name");
            ParameterConfig.buyAddress = data.getStringExtra("address");
            ParameterConfig.buyPhone = data.getStringExtra("phone");
            ParameterConfig.buyAddType = data.getStringExtra("AddType");

            address_address_tv.setTextColor(Color.BLACK);
            if (AddressType.equals("0")) {
                distributionprice = "￥" + "0.00";
            } else {
                weightSum = 0;
                getWeightSum();

                if (weightSum == 0) {
                    distributionprice = "￥" + "0.00";
                } else {
                    // Here a weight equal to first takes the extra-rate branch, but (first -
                    // first) * Additional + initialCost still equals initialCost, so both paths
                    // charge the same amount.
                    if (weightSum < first) {
                        distributionprice = "￥" + initialCost;
                    } else {
                        double weight = (weightSum - first) * Additional + initialCost;
                        DecimalFormat fnum = new DecimalFormat("##0.00");
                        String sumWeightPrice = fnum.format(weight);
                        distributionprice = "￥" + sumWeightPrice;
                    }
                }


            }

            // totalprice is read from the view set from sumPrice, and the sum is rebuilt from it
            // on every address change, so the shipping charge is never added twice.
            totalprice = "" + totalprice_tv.getText();
            distributionprice_tv.setText(distributionprice);
            double allprice = Double.parseDouble(totalprice.substring(1)) + Double.parseDouble(distributionprice.substring(1));
            actualpay_tv.setText("￥" + new DecimalFormat("##0.00").format(allprice));

        } else {
            try {
                // Any other result is treated as a payment reply carrying "pay_result"; a missing
                // intent or extra throws and is caught, so nothing is shown. "success" opens
                // PayResultActivity with this activity's toString as "context".
                String str = data.getExtras().getString("pay_result");
                if (str.equalsIgnoreCase("success")) {
                    Intent intent = new Intent(this, PayResultActivity.class);
                    intent.putExtra("context",this.toString());
                    startActivity(intent);
                } else if (str.equalsIgnoreCase("fail")) {
                    Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                } else if (str.equalsIgnoreCase("cancel")) {
                    Toast.makeText(getApplicationContext(), "取消了支付", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down outside the focused EditText the keyboard is hidden; the event is
        // always passed on to super, so the touch still reaches its view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch point lies outside its
     * rectangle taken from getLocationInWindow; a point exactly on an edge counts as outside.
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        boolean result = false;
        if (v != null && ((v instanceof EditText))) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            result = !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return result;
    }

    /**
     * 隐藏软键盘
     */
    private void HideSoftInput(IBinder token) {
        // A null token means there is no window to hide the keyboard from. HIDE_NOT_ALWAYS leaves
        // the keyboard open if it was forced open.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The override does not call super, so this activity writes nothing to outState, including
     * view state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


}
