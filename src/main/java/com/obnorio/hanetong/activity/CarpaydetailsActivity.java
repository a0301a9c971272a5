/*
 * Lets the user book and pay for a car service at a shop. Shop, service and price arrive as intent
 * extras, and the user's cars are fetched in the background and shown in a selectable list. The
 * user then picks a time, a parking address, a yes/no flag and one of three payment types. Two
 * AsyncTasks make the network calls and hand their replies back through the fields result and
 * data, then signal a Handler on the main thread with message 0 (car list) or 1 (order created). A
 * created order disables the pay control, stores the order in ParameterConfig and calls
 * NewPayMethod; onResume re-enables the control and onRestart reloads the car list.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.MyCar;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.controller.MyCarChoiceAdapter;
import com.obnorio.hanetong.controller.MyListView;
import com.obnorio.hanetong.controller.MyUtils;
import com.obnorio.hanetong.model.DateTimePickDialogUtil;
import com.obnorio.hanetong.model.ParameterConfig;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.obnorio.hanetong.wxapi.NewPayMethod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarpaydetailsActivity extends ActionBarActivity {

    TextView ShopName_tv,ServiceType_tv,pay_ib,money1_tv,money2_tv;
    /**
     * Copied from the launching intent's extras in onCreate. money is shown as is but parsed after
     * substring(1), so it must carry exactly one leading non-numeric character before the amount.
     */
    String ShopName,money,ServiceTypeID,ShopID,ServiceID,ServiceType;
    ImageView yes_iv,no_iv;
    LinearLayout yes_llayout,no_llayout;
    /**
     * is holds "1" or "0" from the yes/no toggle. CarID, carDetails and carAddress track the
     * chosen car and default to the first fetched car. choicetime is overwritten from the time
     * field just before submitting.
     */
    String is,CarID,carDetails,carAddress,choicetime;
    RelativeLayout pay1_rLayout,pay2_rLayout,pay3_rLayout;
    ImageButton pay1_ib,pay2_ib,pay3_ib;
    /**
     * Defaults to "1" so an order can be placed without touching the payment rows; only "1", "2"
     * and "3" are ever assigned.
     */
    String PayType="1";
    EditText choicetime_et,carAddress_et;
    LinearLayout choiceCar_llayout;
    MyListView listView;
    /**
     * Backs the list adapter. It is filled only by handler message 0, which appends, so it must be
     * cleared before each refetch, as onRestart does.
     */
    List<MyCar> cars=new ArrayList<>();
    MyCarChoiceAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpaydetails);
        getSupportActionBar().hide();
        findViewById(R.id.carpaydetails_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent=getIntent();
        ShopName=intent.getStringExtra("ShopName");
        money=intent.getStringExtra("Money");
        ServiceTypeID=intent.getStringExtra("ServiceTypeID");
        ServiceID=intent.getStringExtra("ServiceID");
        ShopID=intent.getStringExtra("ShopID");
        ServiceType=intent.getStringExtra("ServiceType");
        // init must run before any view field is used below; the extras are read first so the text
        // views can be filled right after.
        init();
        ShopName_tv.setText(ShopName);
        ServiceType_tv.setText(ServiceType);
        choiceCar_llayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A car added on that screen appears after returning because onRestart reloads the
                // list.
                Intent intent=new Intent(CarpaydetailsActivity.this,CarAddCarActivity.class);
                intent.putExtra("type","add");
                startActivity(intent);
            }
        });
        //选择时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        final String currentTime = formatter.format(curDate);
        // Holds the formatted current time until submit, when it is replaced by whatever the time
        // field then shows.
        choicetime = currentTime;
        choicetime_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker receives the time captured when the screen was created, together with
                // the time field itself.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        CarpaydetailsActivity.this, currentTime);
                dateTimePicKDialog.dateTimePicKDialog(choicetime_et);
            }
        });
        choicetime_et.setText(currentTime);
        money1_tv.setText(money);
        money2_tv.setText(money);
        // The fetch runs off the main thread. cars is still empty when the adapter is attached
        // below; message 0 fills it later and calls notifyDataSetChanged.
        new MyAsyncTask().execute();
        adapter=new MyCarChoiceAdapter(getApplicationContext(),cars);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a row and ticking its check (the listener below) do the same work: mark
                // the row, record its id and "brand  number" text, and copy its park address into
                // the editable address field, which the user may still change.
                adapter.setSelectID(i);
                CarID = cars.get(i).getCarID();
                carDetails = cars.get(i).getCarBrandName() + "  " + cars.get(i).getCarNo();
                carAddress_et.setText(cars.get(i).getParkAddress());
                carAddress = cars.get(i).getParkAddress();
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setOncheckChanged(new MyCarChoiceAdapter.OnMyCheckChangedListener() {
            @Override
            public void setSelectID(int selectID) {
                adapter.setSelectID(selectID);
                CarID = cars.get(selectID).getCarID();
                carDetails = cars.get(selectID).getCarBrandName() + "  " + cars.get(selectID).getCarNo();
                carAddress_et.setText(cars.get(selectID).getParkAddress());
                carAddress = cars.get(selectID).getParkAddress();
                adapter.notifyDataSetChanged();
            }
        });
        // Starts at "1", matching the yes choice. The two layouts below switch it and swap the
        // yes/no images so only one looks selected.
        is="1";
        yes_llayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yes_iv.setImageResource(R.drawable.c_yes_button);
                no_iv.setImageResource(R.drawable.c_no_button);
                is = "1";
            }
        });
        no_llayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yes_iv.setImageResource(R.drawable.c_no_button);
                no_iv.setImageResource(R.drawable.c_yes_button);
                is = "0";
            }
        });
        // Each payment option can be chosen by tapping either its row or its image button. Both
        // set PayType and repaint all three buttons so that only the chosen one shows
        // c_yes_button.
        pay1_rLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay1_ib.setBackgroundResource(R.drawable.c_yes_button);
                pay2_ib.setBackgroundResource(R.drawable.c_no_button);
                pay3_ib.setBackgroundResource(R.drawable.c_no_button);
                PayType = "1";
            }
        });
        pay2_rLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay2_ib.setBackgroundResource(R.drawable.c_yes_button);
                pay1_ib.setBackgroundResource(R.drawable.c_no_button);
                pay3_ib.setBackgroundResource(R.drawable.c_no_button);
                PayType = "2";
            }
        });
        pay3_rLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay3_ib.setBackgroundResource(R.drawable.c_yes_button);
                pay2_ib.setBackgroundResource(R.drawable.c_no_button);
                pay1_ib.setBackgroundResource(R.drawable.c_no_button);
                PayType = "3";
            }
        });
        pay1_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay1_ib.setBackgroundResource(R.drawable.c_yes_button);
                pay2_ib.setBackgroundResource(R.drawable.c_no_button);
                pay3_ib.setBackgroundResource(R.drawable.c_no_button);
                PayType = "1";
            }
        });
        pay2_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay2_ib.setBackgroundResource(R.drawable.c_yes_button);
                pay1_ib.setBackgroundResource(R.drawable.c_no_button);
                pay3_ib.setBackgroundResource(R.drawable.c_no_button);
                PayType = "2";
            }
        });
        pay3_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay3_ib.setBackgroundResource(R.drawable.c_yes_button);
                pay2_ib.setBackgroundResource(R.drawable.c_no_button);
                pay1_ib.setBackgroundResource(R.drawable.c_no_button);
                PayType = "3";
            }
        });
        pay_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: network, then a real car, then a non-blank address. An
                // empty list and the placeholder row inserted by message 0 both count as no car.
                // Only after all three pass is the order posted.
                if (CheckInternet.IsHaveInternet(getApplicationContext()) == false) {
                    Toast.makeText(getApplicationContext(), "检测到手机未连接网络,请先打开网络", Toast.LENGTH_LONG).show();
                } else {
                    if (cars.isEmpty() || cars.get(0).getCarBrandName().equals("请先添加车辆")) {
                        Toast.makeText(getApplicationContext(), "请选择车辆", Toast.LENGTH_SHORT).show();
                    } else if (carAddress_et.getText().toString().trim().equals("")) {
                        Toast.makeText(getApplicationContext(), "停车位置不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // A call inside the fast-click window is dropped. The time and trimmed
                        // address are read from the fields at this moment so the order uses the
                        // latest edits.
                        if (MyUtils.isFastClick() == false) {
                            choicetime = choicetime_et.getText().toString();
                            carAddress = carAddress_et.getText().toString().trim();
                            new MyAsyncTask1().execute();
                        }
                    }
                }
            }
        });

    }

    /**
     * Binds every view field; pay_ib is bound as a TextView.
     */
    private void init(){
        pay_ib=(TextView)findViewById(R.id.carpay_pay);
        ShopName_tv=(TextView)findViewById(R.id.carpaydetails_shopname);
        listView=(MyListView)findViewById(R.id.carpay_mycar_listview);
        ServiceType_tv=(TextView)findViewById(R.id.carpay_servicetype);

        pay1_rLayout=(RelativeLayout)findViewById(R.id.carpay_pay1);
        pay2_rLayout=(RelativeLayout)findViewById(R.id.carpay_pay2);
        pay3_rLayout=(RelativeLayout)findViewById(R.id.carpay_pay3);
        pay1_ib=(ImageButton)findViewById(R.id.carpay_pay1_ib);
        pay2_ib=(ImageButton)findViewById(R.id.carpay_pay2_ib);
        pay3_ib=(ImageButton)findViewById(R.id.carpay_pay3_ib);

        yes_llayout=(LinearLayout)findViewById(R.id.carpay_yes_llayout);
        no_llayout=(LinearLayout)findViewById(R.id.carpay_no_llayout);
        yes_iv=(ImageView)findViewById(R.id.carpay_yes_iv);
        no_iv=(ImageView)findViewById(R.id.carpay_no_iv);
        choicetime_et=(EditText)findViewById(R.id.carpay_choicetime);
        choiceCar_llayout=(LinearLayout)findViewById(R.id.carpay_choicecar) ;
        carAddress_et=(EditText)findViewById(R.id.carpay_caraddress);

        money1_tv=(TextView)findViewById(R.id.carpay_money1);
        money2_tv=(TextView)findViewById(R.id.carpay_money2);
    }

    /**
     * Written by MyAsyncTask on a background thread and read by the handler only after that task
     * sends message 0.
     */
    String result;
    /**
     * Runs on the main thread. Message 0 turns the car-list reply into MyCar rows; message 1
     * handles the create-order reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // When data is the empty string, one placeholder row is added so the
                            // list is not blank and the pay check can detect it. Otherwise data is
                            // read as an array, and the first car becomes the default selection.
                            if (!jsonObject.getString("data").equals("")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    MyCar mycar = new MyCar();
                                    mycar.paserJSON(jsonObject1);
                                    cars.add(mycar);
                                }
                                CarID=cars.get(0).getCarID();
                                carDetails = cars.get(0).getCarBrandName() + "  " + cars.get(0).getCarNo();
                                carAddress_et.setText(cars.get(0).getParkAddress());
                                carAddress = cars.get(0).getParkAddress();
                            } else {
                                MyCar mycar = new MyCar();
                                mycar.setCarBrandName("请先添加车辆");
                                mycar.setCarNo("");
                                cars.add(mycar);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("code");
                        // A positive code.Code means the order was created and data holds its id;
                        // otherwise code.Message is shown.
                        if (jsonObject1.getInt("Code") > 0) {
                            String orderID=jsonObject.getString("data");
                            //下单完成后不能再下单
                            pay_ib.setEnabled(false);
                            pay_ib.setBackgroundResource(R.drawable.gray_btn);

                            System.out.println("按下支付按钮");
                            // Drops the first character of the displayed price, e.g. a price shown
                            // as "¥30.00" gives "30.00", which is stored as the order price.
                            String temp_money=money.substring(1);
                            ParameterConfig.OrderID=orderID;
                            ParameterConfig.Order_Price=temp_money;
                            ParameterConfig.ShopID=ShopID;
                            System.out.println("123" + PayType + carDetails + ServiceType +orderID+temp_money);
                            // PayType maps to a different channel code: "1" passes "3", "2" passes
                            // "1", and "3" passes "2".
                            if (PayType.equals("1")) {
                                System.out.println("微信支付....");
                                NewPayMethod newPayMethod = new NewPayMethod();
                                // Only this branch checks PayMethod's result; when it returns
                                // false, the pay control is re-enabled so the user can retry.
                                if (newPayMethod.PayMethod(orderID, CarpaydetailsActivity.this, "3","carserve") == false) {
                                    pay_ib.setEnabled(true);
                                    pay_ib.setBackgroundResource(R.drawable.button_background);
                                }
                            } else if (PayType.equals("2")) {
                                System.out.println("支付宝支付....");
                                NewPayMethod newPayMethod = new NewPayMethod();
                                newPayMethod.PayMethod(orderID,  CarpaydetailsActivity.this, "1","carserve");
                            } else if (PayType.equals("3")) {
                                System.out.println("银联支付....");
                                NewPayMethod newPayMethod = new NewPayMethod();
                                newPayMethod.PayMethod(orderID,  CarpaydetailsActivity.this, "2","carserve");
                            }
                            Log.e("123", carDetails + ServiceType + orderID+temp_money);
                        } else {
                            Toast.makeText(getApplicationContext(), jsonObject1.getString("Message").toString(), Toast.LENGTH_SHORT).show();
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
     * Loads the car list for the PhoneNo stored in LoginInfo preferences, using an empty string if
     * none is stored. It posts message 0 whether or not the call returned anything; the handler
     * ignores a null result.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {



            SharedPreferences sharedPreferences=getApplicationContext().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);

            result= AccessInterface.GetMyCarList(sharedPreferences.getString("PhoneNo",""));


            handler.sendEmptyMessage(0);
            return null;
        }

    }

    String data="";
    /**
     * Creates the order from the selections gathered in onCreate and posts message 1 once the
     * reply is in data.
     */
    class MyAsyncTask1 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences sharedPreferences=getApplicationContext().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
            // The three replaces turn "yyyy年MM月dd日 HH:mm" into "yyyy-MM-dd HH:mm". The price is
            // sent twice as a parsed double, so "¥30.00" goes out as "30.0".
            data= AccessInterface.AddCarOrder(sharedPreferences.getString("PhoneNo",""), ShopID, CarID, ServiceID, ServiceTypeID, choicetime.replace("年", "-").replace("月", "-").replace("日", " "), is, carAddress, PayType, "" + Double.parseDouble(money.substring(1)), "" + Double.parseDouble(money.substring(1)));
            Log.e("123",choicetime+money);
            handler.sendEmptyMessage(1);

            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only reacts when a result Intent is returned. Its pay_result extra of success, fail or
        // cancel picks the toast text; any other value shows an empty toast.
        if (data != null) {

            String msg = "";
            // 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                msg = "支付成功！";
            } else if (str.equalsIgnoreCase("fail")) {
                msg = "支付失败！";
            } else if (str.equalsIgnoreCase("cancel")) {
                msg = "用户取消了支付";
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

            // Only a success message opens PayResultActivity, passing this activity's toString as
            // the context extra.
            if (TextUtils.indexOf(msg, "支付成功") >= 0) {
                Intent intent = new Intent();
                intent.setClass(this, PayResultActivity.class);
                intent.putExtra("context", this.toString());

                startActivity(intent);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the disabling done after an order was created, so the user can press pay again
        // after coming back from a payment screen.
        pay_ib.setEnabled(true);
        pay_ib.setBackgroundResource(R.drawable.button_background);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clearing first matters because message 0 appends; without it, every return to this
        // screen would duplicate the cars.
        cars.clear();
        adapter.notifyDataSetChanged();
        new MyAsyncTask().execute();
    }
}
