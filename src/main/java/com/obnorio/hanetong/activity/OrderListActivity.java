/*
 * Shows the signed-in user's car orders in five tabs: all, awaiting payment, awaiting service,
 * awaiting review and completed. InitialView binds the views, creates fresh fragments and lists,
 * and starts MyAsync. MyAsync fetches the order list on a background thread by phone number,
 * stores the raw response in result and posts message 0 to handler. The handler runs on the main
 * thread: it parses the response, sorts the orders into the lists, gives each list to its fragment
 * as arguments and shows the all tab. Tab clicks go through RefreshFragment, and the static flag
 * lets another screen ask for a reload on resume.
 */
package com.obnorio.hanetong.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.OrderInfo;
import com.obnorio.hanetong.fragment.OrderAllFragment;
import com.obnorio.hanetong.fragment.OrderAssessFragment;
import com.obnorio.hanetong.fragment.OrderFinishFragment;
import com.obnorio.hanetong.fragment.OrderPayFragment;
import com.obnorio.hanetong.fragment.OrderServiceFragment;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListActivity extends ActionBarActivity {

    //订单信息
    private LinearLayout order_TextViews;
    /**
     * The five tab labels; their order inside order_TextViews must match the indexes 0 to 4 passed
     * to RefreshFragment, because that method highlights a tab by its child position.
     */
    private TextView order_all, order_pay, order_service, order_assess, order_finish;
    private ImageButton order_back;
    //显示
    private RelativeLayout NoOrder;
    /**
     * Progress_Info shows while loading; handler hides it and shows order_info_show, and NoOrder
     * is made visible only when no order can be listed.
     */
    private LinearLayout Progress_Info;
    private LinearLayout order_info_show;
    private ImageButton WarshCar;
    //碎片
    private Fragment orderAllFragment, orderPayFragment, orderServiceFragment, orderAssessFragment, orderFinishFragment;
    /**
     * 活动
     */
    private ActionBar actionBar;
    /**
     * Raw response text from the order service; the background task writes it before sending
     * message 0, and handler reads it when that message arrives.
     */
    private String result;
    /**
     * Filled by handler: every parsed order goes into orderAllInfos, and an order with status 0,
     * 1, 3 or 4 also goes into the matching tab list as a separate OrderInfo.
     */
    private ArrayList<OrderInfo> orderAllInfos, orderPayInfo, orderServiceInfo, orderAssessInfo, orderFinishInfo;
    /**
     * Set to true by another screen (PayResultActivity does so before opening this one) so that
     * onResume reloads; being static, it can be set without a reference to an instance and is
     * shared by all of them.
     */
    public static boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        actionBar = getSupportActionBar();
        actionBar.hide();
        InitialView();
        ClickEvent();
    }

    @Override
    protected void onResume() {
        // Reloads only when flag was raised, so an ordinary resume keeps the current lists and
        // fragments; flag is reset afterwards, so one request causes one reload.
        if (flag == true) {
            actionBar.hide();
            InitialView();
            flag = false;

        }
        super.onResume();
    }

    //初始化
    private void InitialView() {
        order_all = (TextView) findViewById(R.id.order_all);
        order_pay = (TextView) findViewById(R.id.order_pay);
        order_service = (TextView) findViewById(R.id.order_service);
        order_assess = (TextView) findViewById(R.id.order_assess);
        order_finish = (TextView) findViewById(R.id.order_finish);
        order_TextViews = (LinearLayout) findViewById(R.id.order_TextViews);
        order_back = (ImageButton) findViewById(R.id.order_back);
        order_info_show = (LinearLayout) findViewById(R.id.order_info_show);
        Progress_Info = (LinearLayout) findViewById(R.id.Progress_Info);
        NoOrder = (RelativeLayout) findViewById(R.id.NoOrder);
        WarshCar = (ImageButton) findViewById(R.id.WarshCar);
        // Each call replaces all five fragments and lists with new instances, so a reload starts
        // from an empty state.
        orderAllFragment = new OrderAllFragment();
        orderPayFragment = new OrderPayFragment();
        orderServiceFragment = new OrderServiceFragment();
        orderAssessFragment = new OrderAssessFragment();
        orderFinishFragment = new OrderFinishFragment();
        orderAllInfos = new ArrayList<OrderInfo>();
        orderPayInfo = new ArrayList<OrderInfo>();
        orderServiceInfo = new ArrayList<OrderInfo>();
        orderAssessInfo = new ArrayList<OrderInfo>();
        orderFinishInfo = new ArrayList<OrderInfo>();
        // Uses the phone number saved under LoginInfo; if none is stored, the request is made with
        // an empty string.
        SharedPreferences mPreferences = getSharedPreferences("LoginInfo", MODE_PRIVATE);
        MyAsync myAsync = new MyAsync(mPreferences.getString("PhoneNo", ""));
        myAsync.execute();
    }

    /**
     * Shown when the order response holds no orders or cannot be read: hides the progress view and offers a button
     * that opens the car service screen.
     */
    private void GotoWarshCar() {
        order_info_show.setVisibility(View.VISIBLE);
        Progress_Info.setVisibility(View.GONE);
        NoOrder.setVisibility(View.VISIBLE);
        WarshCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OrderListActivity.this, CarServeActivity.class));
            }
        });
    }

    @SuppressWarnings("ResourceType")
    private void ClickEvent() {
        order_all.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RefreshFragment(orderAllFragment, 0);
            }
        });
        order_pay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RefreshFragment(orderPayFragment, 1);
            }
        });
        order_service.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RefreshFragment(orderServiceFragment, 2);
            }
        });
        order_assess.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RefreshFragment(orderAssessFragment, 3);
            }
        });
        order_finish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RefreshFragment(orderFinishFragment, 4);
            }
        });
        order_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Fragments are swapped into orderList_rlayout only when orderAllInfos holds at least one
     * order, but the tab highlight is updated either way. For example, CurrentPos 2 gives child 2
     * (order_service) the l_express1_button background and the other four children
     * l_express2_button. Every child of order_TextViews is cast to TextView, so that layout must
     * hold only TextViews.
     */
    private void RefreshFragment(Fragment fragment, int CurrentPos) {
        if (orderAllInfos.size() > 0) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.orderList_rlayout, fragment);
            fragmentTransaction.commit();
        }
        for (int i = 0; i < order_TextViews.getChildCount(); i++) {
            TextView textView = (TextView) order_TextViews.getChildAt(i);
            if (i == CurrentPos) {
                textView.setBackgroundResource(R.drawable.l_express1_button);
            } else {
                textView.setBackgroundResource(R.drawable.l_express2_button);
            }
        }
    }


    //订单信息加载
    class MyAsync extends AsyncTask<Void, Void, String> {
        String Phone;

        public MyAsync(String Phone) {
            this.Phone = Phone;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            result = AccessInterface.GetOrderInfoList(Phone);
            handler.sendEmptyMessage(0);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }


    /**
     * The handler is created along with the activity, so it is bound to the main thread's looper
     * and may touch the views; message 0 is the only message it acts on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // The lists are cleared first so that handling the message again does not
                        // duplicate orders.
                        orderAllInfos.clear();
                        orderPayInfo.clear();
                        orderServiceInfo.clear();
                        orderAssessInfo.clear();
                        orderFinishInfo.clear();
                        // Expects a JSON object whose "data" array holds one object per order. A
                        // missing key, a missing field or text that is not JSON throws, and the
                        // catch then shows the no-order view.
                        JSONArray jsonArray = (new JSONObject(result)).getJSONArray("data");
                        OrderInfo orderInfo;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String OrderID = jsonArray.getJSONObject(i).getString("OrderID");//订单编号
                            String CreateTime = jsonArray.getJSONObject(i).getString("CreateTime");//提交时间
                            String Status = jsonArray.getJSONObject(i).getString("Status");//订单状态
                            String CarNo = jsonArray.getJSONObject(i).getString("CarNo");//车牌号
                            jsonArray.getJSONObject(i).getString("CarBrandName");
                            String Amg = jsonArray.getJSONObject(i).getString("Amg");
                            String Plate = jsonArray.getJSONObject(i).getString("Plate");
                            // The brand text shown is Plate followed by Amg; for example, Plate
                            // "X" and Amg "5" give "X5".
                            String CarBrandName = Plate + Amg;
                            String ServiceName = jsonArray.getJSONObject(i).getString("ServiceName");//服务内容
                            jsonArray.getJSONObject(i).getString("PayType");


                            // Maps the status code to the label that is shown: 0 awaiting payment,
                            // 1 awaiting service, 2 in service, 3 awaiting review, 4 completed, 5
                            // voided. Orders with codes 2 and 5 go only into the all list. Any
                            // other code keeps its raw text, so "7" is shown as "7", in the all
                            // list only.
                            switch (Status) {
                                case "0":
                                    Status = "待付款";
                                    orderInfo = new OrderInfo(OrderID, CarBrandName, CarNo, ServiceName, CreateTime, Status);
                                    orderPayInfo.add(orderInfo);
                                    break;
                                case "1":
                                    Status = "待服务";
                                    orderInfo = new OrderInfo(OrderID, CarBrandName, CarNo, ServiceName, CreateTime, Status);
                                    orderServiceInfo.add(orderInfo);
                                    break;
                                case "2":
                                    Status = "服务中";
                                    break;
                                case "3":
                                    Status = "待评价";
                                    orderInfo = new OrderInfo(OrderID, CarBrandName, CarNo, ServiceName, CreateTime, Status);
                                    orderAssessInfo.add(orderInfo);
                                    break;
                                case "4":
                                    Status = "已完成";
                                    orderInfo = new OrderInfo(OrderID, CarBrandName, CarNo, ServiceName, CreateTime, Status);
                                    orderFinishInfo.add(orderInfo);
                                    break;
                                case "5":
                                    Status = "已作废";
                                    break;
                            }
                            // Every order is added to the all list whatever its status, so a
                            // status 0 order ends up in two lists as two equal OrderInfo objects.
                            orderInfo = new OrderInfo(OrderID, CarBrandName, CarNo, ServiceName, CreateTime, Status);
                            orderAllInfos.add(orderInfo);
                        }
                        // Each fragment reads its list from its arguments under the key
                        // ArrayListInfos, so the arguments must be set before RefreshFragment
                        // shows the fragment.
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("ArrayListInfos", orderAllInfos);
                        orderAllFragment.setArguments(bundle);

                        Bundle bundle1 = new Bundle();
                        bundle1.putParcelableArrayList("ArrayListInfos", orderPayInfo);
                        orderPayFragment.setArguments(bundle1);

                        Bundle bundle2 = new Bundle();
                        bundle2.putParcelableArrayList("ArrayListInfos", orderServiceInfo);
                        orderServiceFragment.setArguments(bundle2);

                        Bundle bundle3 = new Bundle();
                        bundle3.putParcelableArrayList("ArrayListInfos", orderAssessInfo);
                        orderAssessFragment.setArguments(bundle3);

                        Bundle bundle4 = new Bundle();
                        bundle4.putParcelableArrayList("ArrayListInfos", orderFinishInfo);
                        orderFinishFragment.setArguments(bundle4);

                        // Shows the all tab. With no orders, no fragment is swapped in and only
                        // the first tab is highlighted.
                        RefreshFragment(orderAllFragment, 0);
                        //控件加载
                        order_info_show.setVisibility(View.VISIBLE);
                        Progress_Info.setVisibility(View.GONE);
                        // An empty order array shows the no-order view as well.
                        if (orderAllInfos.isEmpty()) {
                            GotoWarshCar();
                        } else {
                            NoOrder.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Any exception ends here, including a parse failure partway through the
                        // array; the lists may then be partly filled, but the no-order view is
                        // shown.
                        GotoWarshCar();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


}
