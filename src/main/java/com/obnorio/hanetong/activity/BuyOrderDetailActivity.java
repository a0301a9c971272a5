/*
 * Shows one shopping order received as a serialized LatelyOrder, lets the user pay for or delete
 * it while it is unpaid, and lists express packages once it has shipped. onCreate splits the
 * express numbers for the grid, wires views in init, sets visibility by status and starts
 * MyAsyncTask. The detail and delete tasks store their replies in the shared fields data and
 * result and post message 0 or 1 to handler, which parses the JSON on the main thread into the
 * views and the goods list. PayMethodType links the payment rows, handler's preset and GotoPay;
 * payment outcomes return through onActivityResult.
 */
package com.obnorio.hanetong.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.LatelyOrder;
import com.obnorio.hanetong.bean.Shoppingcart;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.controller.MyGridView;
import com.obnorio.hanetong.controller.MyListView;
import com.obnorio.hanetong.controller.MyUtils;
import com.obnorio.hanetong.model.ParameterConfig;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.obnorio.hanetong.wxapi.NewPayMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyOrderDetailActivity extends AppCompatActivity {
    /**
     * Order passed in by the caller; its express numbers, status and order number drive onCreate
     * and both tasks.
     */
    LatelyOrder latelyOrder;
    TextView orderNo_tv,orderTime_tv,postName_tv,postPhone_tv,postAddress_tv,payType_tv,totalPrice_tv,postCast_tv,actualPrice_tv,orderStatus_tv;
    List<Shoppingcart> list=new ArrayList<>();
    MyListView listView;
    ListAdapter adapter;
    MyGridView logistics_gv;
    MyGridViewAdapter gridViewAdapter;//快递单号gridview适配器
    ImageButton pay_ib,delete_ib;//付款、删除订单
    LinearLayout linearLayout_buyorder_gridview;//订单物流信息快递单号layout
    ImageView pay1_ib,pay2_ib,pay3_ib;
    RelativeLayout pay1_rLayout,pay2_rLayout,pay3_rLayout;
    String PayType = "1";
    String[] strings = new String[]{};//快递单号数组
    String[] packages = new String[]{};//包裹
    /**
     * Raw replies from the detail and delete requests, written on the task threads and read by
     * handler. An empty string means no reply, and handler then leaves the screen unchanged.
     */
    String data="",result="";//数据
    /**
     * Payment choice passed to GotoPay: the first row sets 1, the second 3 and the third 2, and
     * handler presets it from the server's PayType. The value 0 matches no branch in GotoPay.
     */
    private int PayMethodType = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_order_detail);
        findViewById(R.id.buyorderdetail_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().hide();
        latelyOrder=(LatelyOrder)getIntent().getSerializableExtra("latelyorder");
        // Both arrays come from the same split, so they share a length. strings keeps the express
        // numbers for the tracking links, and packages is then overwritten with labels: for
        // example "A,B" gives strings {"A","B"} and packages {"包裹1","包裹2"}. An empty express
        // number still splits into one entry, so one label is shown.
        strings = latelyOrder.getExpressNo().split(",");
        packages = latelyOrder.getExpressNo().split(",");
        for (int i = 0; i < strings.length; i++) {
            packages[i] = "包裹"+(i + 1);
        }
        // init sizes the grid from strings, so the split above has to come first.
        init();
        // Only status 0 shows the pay and delete buttons, and only 2 and 3 show the package grid.
        // Any other status leaves the layout's own visibility.
        if(latelyOrder.getStatus().equals("0")){//0=待付款，1=已付款，2=已发货,3=已完成
            orderStatus_tv.setText("未付款");
            pay_ib.setVisibility(View.VISIBLE);
            delete_ib.setVisibility(View.VISIBLE);
            linearLayout_buyorder_gridview.setVisibility(View.GONE);
        } else if(latelyOrder.getStatus().equals("1")){
            orderStatus_tv.setText("已付款");
            pay_ib.setVisibility(View.GONE);
            delete_ib.setVisibility(View.GONE);
            linearLayout_buyorder_gridview.setVisibility(View.GONE);
        } else if(latelyOrder.getStatus().equals("2")){
            orderStatus_tv.setText("已发货");
            pay_ib.setVisibility(View.GONE);
            delete_ib.setVisibility(View.GONE);
            linearLayout_buyorder_gridview.setVisibility(View.VISIBLE);
        } else if(latelyOrder.getStatus().equals("3")){
            orderStatus_tv.setText("已完成");
            pay_ib.setVisibility(View.GONE);
            delete_ib.setVisibility(View.GONE);
            linearLayout_buyorder_gridview.setVisibility(View.VISIBLE);
        }
        // handler was created on the main thread, so the reply is handled only after onCreate
        // returns, and by then the adapter below has been set.
        new MyAsyncTask().execute();
        adapter=new ListAdapter();
        listView.setAdapter(adapter);
        // Payment rows can be changed only for unpaid orders; in other statuses they keep the
        // choice handler highlighted.
        if(latelyOrder.getStatus().equals("0")) {
            pay1_rLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pay1_ib.setBackgroundResource(R.drawable.c_yes_button);
                    pay2_ib.setBackgroundResource(R.drawable.c_no_button);
                    pay3_ib.setBackgroundResource(R.drawable.c_no_button);
                    Log.e("123", "1");
                    PayMethodType = 1;
                }
            });
            pay2_rLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pay2_ib.setBackgroundResource(R.drawable.c_yes_button);
                    pay1_ib.setBackgroundResource(R.drawable.c_no_button);
                    pay3_ib.setBackgroundResource(R.drawable.c_no_button);
                    Log.e("123", "3");
                    PayMethodType = 3;
                }
            });
            pay3_rLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pay3_ib.setBackgroundResource(R.drawable.c_yes_button);
                    pay2_ib.setBackgroundResource(R.drawable.c_no_button);
                    pay1_ib.setBackgroundResource(R.drawable.c_no_button);
                    PayMethodType = 2;
                    Log.e("123", "2");
                }
            });
        }
        pay_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!MyUtils.isFastClick()) {
                    // Strips the one-character currency sign that handler puts before SumPrice, so
                    // "￥25.00" becomes "25.00" before GotoPay runs.
                    ParameterConfig.Order_Price = actualPrice_tv.getText().toString().substring(1);
                    Log.e("123", PayMethodType + "");
                    GotoPay(PayMethodType);
                }
            }
        });
        delete_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only a toast is shown and no dialog opens.
                if(!CheckInternet.IsHaveInternet(getApplicationContext())){
                    Toast.makeText(getApplicationContext(),"检测到手机未连接网络,请先打开网络",Toast.LENGTH_LONG).show();
                }else{
                    AlertDialog.Builder dialog=new AlertDialog.Builder(BuyOrderDetailActivity.this);
                    dialog.setTitle("确定删除订单？");
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Deletion runs only on confirm, and its reply is handled as message
                            // 1.
                            new deleteMyAsyn().execute();
                        }
                    });
                    dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
                    dialog.create();
                    dialog.show();
                }
            }
        });
    }
    private void init(){
        delete_ib = (ImageButton) findViewById(R.id.buyorderdetail_delete_ib);
        linearLayout_buyorder_gridview = (LinearLayout) findViewById(R.id.linearLayout_buyorder_gridview);
        pay_ib = (ImageButton) findViewById(R.id.buyorderdetail_pay_ib);
        listView=(MyListView)findViewById(R.id.buyorderdetail_mylistview);
        orderStatus_tv=(TextView)findViewById(R.id.buyorderdetail_orderstatus);
        logistics_gv=(MyGridView)findViewById(R.id.buyorderdetail_logistics);
        orderNo_tv=(TextView)findViewById(R.id.buyorderdetail_orderno);
        orderTime_tv=(TextView)findViewById(R.id.buyorderdetail_ordertime);
        postName_tv=(TextView)findViewById(R.id.buyorderdetail_postname);
        postPhone_tv=(TextView)findViewById(R.id.buyorderdetail_postphone);
        postAddress_tv=(TextView)findViewById(R.id.buyorderdetail_postaddress);
        payType_tv=(TextView)findViewById(R.id.buyorderdetail_paytype);
        totalPrice_tv=(TextView)findViewById(R.id.buyorderdetail_totalprice);
        postCast_tv=(TextView)findViewById(R.id.buyorderdetail_postcost);
        actualPrice_tv=(TextView)findViewById(R.id.buyorderdetail_actualprice);

        pay1_rLayout = (RelativeLayout) findViewById(R.id.buyorderdetail_pay1);
        pay2_rLayout = (RelativeLayout) findViewById(R.id.buyorderdetail_pay2);
        pay3_rLayout = (RelativeLayout) findViewById(R.id.buyorderdetail_pay3);

        pay1_ib = (ImageView) findViewById(R.id.buyorderdetail_pay1_ib);
        pay2_ib = (ImageView) findViewById(R.id.buyorderdetail_pay2_ib);
        pay3_ib = (ImageView) findViewById(R.id.buyorderdetail_pay3_ib);

        gridViewAdapter = new MyGridViewAdapter();
        logistics_gv.setAdapter(gridViewAdapter);
        // Must follow setAdapter, because setGridViewHeight returns early when the grid has no
        // adapter.
        setGridViewHeight(logistics_gv);
    }
    //设置gridview的高度
    public static void setGridViewHeight(GridView gridView){
        //获取gridview的adapter
        android.widget.ListAdapter baseAdapter = gridView.getAdapter();
        // Without an adapter the grid keeps its layout height.
        if (baseAdapter == null) {
            return;
        }
        //计算行数
        int totalHeight = 0;
        // Four to a row, so rows are (count + 3) / 4, and the heights of that many item views are
        // summed. For example 5 items give 2 rows, 4 items 1 row and 2 items 1 row.
        int langth = (baseAdapter.getCount() + 3) / 4;
        for (int i = 0; i < langth; i++) {
            // measure(0, 0) passes UNSPECIFIED specs, so each row's first item reports its natural
            // height, and the sum becomes the grid's fixed height.
            View griditem = baseAdapter.getView(i, null, gridView);
            griditem.measure(0, 0); //计算子项view 的宽高
            totalHeight += griditem.getMeasuredHeight(); //统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;//设置gridview的高度
        gridView.setLayoutParams(params);
    }

    /**
     * Stores the order number shown on screen in ParameterConfig and starts NewPayMethod with
     * "shopping" and a type string chosen from PayMethodType: 1 sends "3", 2 sends "2" and 3 sends
     * "1". Any other value starts nothing.
     */
    private void GotoPay(int PayMethodType){
        // Uses the number handler filled in from OrderNo, not latelyOrder directly.
        String temp_OrderID =orderNo_tv.getText().toString().trim();
        ParameterConfig.OrderID =temp_OrderID;
        if(PayMethodType==1){
            System.out.println("微信支付.....");

            if (!new NewPayMethod().PayMethod(temp_OrderID,BuyOrderDetailActivity.this,"3","shopping")){

            }
        }else if(PayMethodType==2){
            System.out.println("银联支付.....");
            new NewPayMethod().PayMethod(temp_OrderID,BuyOrderDetailActivity.this,"2","shopping");

        }else if(PayMethodType==3){
            System.out.println("支付宝支付.....");
            new NewPayMethod().PayMethod(temp_OrderID,BuyOrderDetailActivity.this,"1","shopping");
        }
    }

    //快递单号gridview适配器
    class MyGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One cell per express number; labels come from packages, which has the same length.
            return strings.length;
        }

        @Override
        public Object getItem(int position) {
            return strings[position];
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.spinner_text, viewGroup, false);
                viewHolder.ExpressNo = (TextView) view.findViewById(R.id.spinner_textview);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Style is set on every bind, because the view may be a recycled cell.
            viewHolder.ExpressNo.setGravity(Gravity.NO_GRAVITY);
            viewHolder.ExpressNo.setTextColor(Color.parseColor("#28d2db"));
            if(packages.length < 0){
                linearLayout_buyorder_gridview.setVisibility(View.GONE);
            }
            viewHolder.ExpressNo.setText(packages[i]);
            viewHolder.ExpressNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BuyOrderDetailActivity.this,GovernmentActivity.class);
                    // i is the bound position, so the cell labelled packages[i] starts
                    // GovernmentActivity with a tracking URL for the matching strings[i] and a
                    // title extra.
                    intent.putExtra("url","http://m.kuaidi100.com/result.jsp?nu=" + strings[i]);
                    intent.putExtra("name","物流信息");
                    startActivity(intent);
                }
            });
            return view;
        }

        class ViewHolder {
            TextView ExpressNo;
        }
    }

    class MyAsyncTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // The phone number saved under "LoginInfo" identifies the user; if it is absent, an
            // empty string is sent.
            SharedPreferences preferences=getApplicationContext().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
            data= AccessInterface.GetEbuyAppOrderDetail(preferences.getString("PhoneNo", ""), latelyOrder.getOrderNo());
            Log.e("123",data);
            // Results go through handler rather than onPostExecute; message 0 makes it parse data.
            handler.sendEmptyMessage(0);
            return null;
        }
    }
    //删除订单
    class deleteMyAsyn extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            SharedPreferences preferences=getApplicationContext().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
            result= AccessInterface.DelEbuyOrder(preferences.getString("PhoneNo", ""), latelyOrder.getOrderNo());
            // Message 1 makes handler check result and close the screen on success.
            handler.sendEmptyMessage(1);
            return null;
        }

    }

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    // Expects a root object whose "data" object holds the order fields. Any
                    // missing key throws a JSONException, which is only printed, and the fields
                    // after that key stay unset.
                    if(!data.equals("")){

                        try {
                            JSONObject jsonObject=new JSONObject(data).getJSONObject("data");
                            orderNo_tv.setText(jsonObject.getString("OrderNo"));
                            orderTime_tv.setText(jsonObject.getString("CreateTime"));
                            postName_tv.setText(jsonObject.getString("PostName"));
                            postPhone_tv.setText(jsonObject.getString("PostPhoneNo"));
                            postAddress_tv.setText(jsonObject.getString("Address"));
                            // Server PayType "0", "1" and "2" map to PayMethodType 1, 3 and 2 and
                            // highlight the first, second and third row, matching the row
                            // listeners. Any other value sets 0.
                            if (jsonObject.getString("PayType").equals("0")) {
                                PayMethodType = 1;
                                payType_tv.setText("微信支付");
                                pay1_ib.setBackgroundResource(R.drawable.c_yes_button);
                                pay2_ib.setBackgroundResource(R.drawable.c_no_button);
                                pay3_ib.setBackgroundResource(R.drawable.c_no_button);
                            }else if (jsonObject.getString("PayType").equals("1")) {
                                PayMethodType = 3;
                                payType_tv.setText("支付宝");
                                pay2_ib.setBackgroundResource(R.drawable.c_yes_button);
                                pay1_ib.setBackgroundResource(R.drawable.c_no_button);
                                pay3_ib.setBackgroundResource(R.drawable.c_no_button);
                            }else if (jsonObject.getString("PayType").equals("2")) {
                                PayMethodType = 2;
                                payType_tv.setText("银联支付");
                                pay3_ib.setBackgroundResource(R.drawable.c_yes_button);
                                pay2_ib.setBackgroundResource(R.drawable.c_no_button);
                                pay1_ib.setBackgroundResource(R.drawable.c_no_button);
                            }else{
                                PayMethodType = 0;
                            }
                            // TotalPrice, PostCost and SumPrice are shown as received with a
                            // currency prefix; SumPrice is the figure the pay button later sends.
                            totalPrice_tv.setText("￥"+jsonObject.getString("TotalPrice"));
                            postCast_tv.setText("￥"+jsonObject.getString("PostCost"));
                            actualPrice_tv.setText("￥"+jsonObject.getString("SumPrice"));

                            // Each SubOrder item becomes one list row with its name, its Subtotal
                            // as the price and its Count. Rows are appended to list and the
                            // adapter is refreshed.
                            JSONArray jsonArray=jsonObject.getJSONArray("SubOrder");

                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject2=jsonArray.getJSONObject(i);
                                Shoppingcart shoppingcart=new Shoppingcart();
                                shoppingcart.setGoodsName(jsonObject2.getString("GoodsName"));
                                shoppingcart.setGoodsPrice(jsonObject2.getString("Subtotal"));
                                shoppingcart.setGoodsNum(jsonObject2.getString("Count"));
                                list.add(shoppingcart);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    if(!result.equals("")){
                        try {
                            // Expects a root object with a "code" object holding an int Code and a
                            // Message. Code 1 shows the message and closes the screen; any other
                            // code only shows it.
                            JSONObject jsonObject=new JSONObject(result).getJSONObject("code");
                            int Code=jsonObject.getInt("Code");
                            if(Code==1){
                                Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                finish();
                            }else{
                                Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the "pay_result" extra. Only "success", "fail" and "cancel" are acted on, matched
        // ignoring case. A result without it (the payment screen left with back) does nothing.
        if (data == null || data.getStringExtra("pay_result") == null) {
            return;
        }
        String str = data.getExtras().getString("pay_result");
        if(str.equalsIgnoreCase("success")) {
            // 支付成功后的逻辑代码
            Intent intent = new Intent(this, PayResultActivity.class);
            intent.putExtra("context", this.toString());
            startActivity(intent);
        } else if(str.equalsIgnoreCase("fail")) {
            // 支付失败后的逻辑代码
            Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
        } else if(str.equalsIgnoreCase("cancel")) {
            // 取消支付后的逻辑代码
            Toast.makeText(getApplicationContext(), "取消了支付", Toast.LENGTH_SHORT).show();
        }
    }

    class ListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Rows come from list, which stays empty until handler parses the detail reply.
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
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if(convertView==null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_list, viewGroup, false);
                viewHolder.goodsname = (TextView) convertView.findViewById(R.id.item_list_goodsname);
                viewHolder.goodsnum=(TextView)convertView.findViewById(R.id.item_list_goodsnum);
                viewHolder.goodsprice=(TextView)convertView.findViewById(R.id.item_list_goodsprice);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.goodsname.setText(list.get(i).getGoodsName());
            // Count is shown with a unit suffix; the price is shown as received.
            viewHolder.goodsnum.setText(list.get(i).getGoodsNum()+"份");
            viewHolder.goodsprice.setText(list.get(i).getGoodsPrice());
            return convertView;
        }
        class ViewHolder{
            TextView goodsname,goodsprice,goodsnum;
        }
    }

}
