/*
 * Shows the details page of one car-wash shop. run reads the shop ID and name from the launching
 * intent and starts MyAsyncTask, which fetches the shop record through AccessInterface.GetShopList
 * off the UI thread, stores the raw reply in result and posts message 0 to handler. handleMessage,
 * on the UI thread, parses the reply into the two service lists, the latest comment and the shop's
 * contact and location fields, then fills the views and wires the follow and call buttons. The
 * click handlers set in run read those same fields and lists, so until the reply is handled they
 * see empty lists and null location fields. init must run before run, because the task and
 * handlers use the views and preferences it looks up.
 */
package com.obnorio.hanetong.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.MyCar;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.lidroid.xutils.BitmapUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardetailsActivity extends ActionBarActivity {
    /**
     * Raw JSON reply, written by doInBackground on a worker thread and read by handleMessage after
     * message 0 arrives; it is null if GetShopList returned null.
     */
    String result;
    TextView servecontnet1_tv, servecontnet2_tv, Time_tv, Address_tv, Money1_tv,
            Money2_tv, Comment_tv, Introduction_tv, NickName_tv;
    /**
     * TelPhone, ShopHours and Status start as empty strings so the equals checks in handleMessage
     * still run when the reply could not be parsed; Longitude, Latitude and Address stay null
     * until the reply is parsed.
     */
    String ImagePath, TelPhone = "", Longitude, Latitude, Address, Introduction, ShopHours = "",Status = "",ServiceTypeID = "1",ServiceID = "1",ShopID,ShopName;
    RatingBar ratingBar;
    SharedPreferences preferences1;
    ImageButton collect_ib;
    BitmapUtils bitmapUtils;
    LinearLayout lLayout;
    ImageView icon_iv;
    /**
     * Set to true when the user removes the follow on this screen and never reset in this class;
     * being static, it keeps that value after this activity finishes.
     */
    public static boolean CancleAttention =false ;
    /**
     * The list bound to the two price slots and read by both slot clicks; after the reply it
     * refers to list_wash or list_perfectwash itself rather than to a copy.
     */
    List<MyCar.CarShopDetails> lists = new ArrayList<>();
    /**
     * Filled only by handleMessage: each ShopService entry goes here or into list_perfectwash by
     * exact match on its service name, and entries matching neither name are dropped.
     */
    List<MyCar.CarShopDetails> list_wash = new ArrayList<>();
    List<MyCar.CarShopDetails> list_perfectwash = new ArrayList<>();
    /**
     * Built with the no-argument constructor on the UI thread, so handleMessage runs on the main
     * looper and may touch views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    // With a null result the parsing is skipped but the rest still runs: lists
                    // stay empty and the slots stay blank, Status "" leaves the follow icon
                    // unchanged, and TelPhone "" disables the call button.
                    if (result != null) {
                        try {
                            // Expected shape: data is an array whose first object holds the
                            // ShopService, CarOrderComment and CarShop arrays and a Status value;
                            // only element 0 of data is read.
                            JSONObject jsonObject1 = new JSONObject(result).getJSONArray("data").getJSONObject(0);
                            JSONArray jsonArray1 = jsonObject1.getJSONArray("ShopService");
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                                MyCar.CarShopDetails carShopDetails = new MyCar.CarShopDetails();
                                carShopDetails.parserJSON(jsonObject2);
                                // The two checks are independent, so an entry is added to at most
                                // one list and keeps the order it had in ShopService.
                                if (carShopDetails.getServiceName().equals("简洗")) {
                                    list_wash.add(carShopDetails);
                                }
                                if (carShopDetails.getServiceName().equals("精洗")) {
                                    list_perfectwash.add(carShopDetails);
                                }

                            }
                            // The comment section has its own catch, so an empty CarOrderComment
                            // array or a missing field leaves the rating, nickname and comment
                            // views untouched while the shop fields below are still parsed.
                            try{
                                JSONObject jsonObject3 = jsonObject1.getJSONArray("CarOrderComment").getJSONObject(0);
                                ratingBar.setRating(Float.parseFloat(jsonObject3.getString("TotalPoints")));
                                // substring(0, 10) keeps the first ten characters, such as the
                                // date part of a "yyyy-MM-dd HH:mm:ss" value; a shorter CreateTime
                                // throws and lands in the inner catch.
                                NickName_tv.setText(jsonObject3.getString("Nickname").trim() + "   发布于" + jsonObject3.getString("CreateTime").substring(0, 10).trim());
                                Comment_tv.setText(jsonObject3.getString("Comment"));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // From here a JSONException skips every remaining assignment: fields
                            // set before the failing key keep their new values, and later ones
                            // keep their defaults.
                            JSONObject jsonObject2 = jsonObject1.getJSONArray("CarShop").getJSONObject(0);
                            TelPhone = jsonObject2.getString("TelPhone");

                            Longitude = jsonObject2.getString("Longitude");
                            Latitude = jsonObject2.getString("Latitude");
                            Address = jsonObject2.getString("Address");
                            Address_tv.setText(Address);

                            Introduction = jsonObject2.getString("Introduction");
                            Introduction_tv.setText(Introduction);
                            ImagePath = jsonObject2.getString("ImagePath");

                            ShopHours = jsonObject2.getString("ShopHours");
                            Time_tv.setText(ShopHours);

                            icon_iv.setImageResource(R.drawable.c_2_pic);


                            // "0": not followed, "1": followed
                            Status = jsonObject1.getString("Status");


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                    // The wash tab is shown by default. Both slots read index 0 and 1, so they are
                    // filled only when the chosen list holds at least two entries.
                    lists = list_wash;
                    if (lists.size() > 1) {
                        servecontnet1_tv.setText(lists.get(0).getServiceTypeName());
                        servecontnet2_tv.setText(lists.get(1).getServiceTypeName());
                        // The price is rounded half-up to two places, so 25 shows as ￥25.00 and
                        // 12.5 as ￥12.50.
                        BigDecimal bd = new BigDecimal(lists.get(0).getPrice());
                        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                        Money1_tv.setText("￥" + bd.toString());
                        BigDecimal bd1 = new BigDecimal(lists.get(1).getPrice());
                        bd1 = bd1.setScale(2, BigDecimal.ROUND_HALF_UP);
                        Money2_tv.setText("￥" + bd1.toString());
                    }
                    // Any Status other than "0" or "1" leaves the layout's default background on
                    // the button, and the click listener below then does nothing.
                    if (Status.equals("0")) {
                        collect_ib.setBackgroundResource(R.drawable.c_collect2_button);
                    } else if (Status.equals("1")) {
                        collect_ib.setBackgroundResource(R.drawable.c_collect1_button);
                    }
                    // Each online click flips Status and the icon before calling AccessInterface
                    // with the saved PhoneNo and ShopID, so rapid clicks alternate between follow
                    // and unfollow calls; whatever those calls return is not examined.
                    collect_ib.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When offline, only the toast is shown; Status, the icon and the
                            // server stay as they were.
                            if (!CheckInternet.IsHaveInternet(getApplicationContext())){
                                Toast.makeText(getApplicationContext(), "检测到手机未连接网络,请先打开网络", Toast.LENGTH_LONG).show();
                            }else{

                            if (Status.equals("0")) {
                                collect_ib.setBackgroundResource(R.drawable.c_collect1_button);
                                Status = "1";
                                AccessInterface.InsertEnshrine(preferences1.getString("PhoneNo", ""), ShopID);
                                Toast.makeText(getApplicationContext(), "添加关注成功", Toast.LENGTH_SHORT).show();

                            } else if (Status.equals("1")) {
                                CancleAttention =true ;
                                collect_ib.setBackgroundResource(R.drawable.c_collect2_button);
                                Status = "0";
                                AccessInterface.CancelEnshrine(preferences1.getString("PhoneNo", ""), ShopID);
                                Toast.makeText(getApplicationContext(), "取消关注成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                        }
                    });
                    // The call button opens the dialer via ACTION_VIEW with a tel: URI, which
                    // shows the number without placing the call; an empty TelPhone, including one
                    // left empty by a failed parse, disables the button instead.
                    if (TelPhone.equals(""))
                        findViewById(R.id.cardetails_ib_servecall)
                                .setEnabled(false);
                    else
                        findViewById(R.id.cardetails_ib_servecall)
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        Uri data = Uri.parse("tel:" + TelPhone);
                                        intent.setData(data);
                                        startActivity(intent);
                                    }
                                });


                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * One-shot loader: doInBackground assigns result before posting message 0, so handleMessage
     * always sees the reply of this run.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // PhoneNo comes from the LoginInfo preferences and is "" when no value was saved;
            // ShopID must already be set by run before execute is called.
            result = AccessInterface.GetShopList(preferences1.getString("PhoneNo", ""), ShopID);
            Log.e("123", result);
            handler.sendEmptyMessage(0);
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardetails);
        // The action bar is hidden; the layout's own back button, wired in run, calls finish.
        getSupportActionBar().hide();
        init();
        run();

    }

    private void run() {
        findViewById(R.id.cardetails_back_buttom).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        Intent intent = getIntent();
        // Both extras are read before the task starts; a missing extra leaves the field null, and
        // that null is what GetShopList receives.
        ShopID = intent.getStringExtra("ShopID");

        ShopName = intent.getStringExtra("ShopName");

        MyAsyncTask myAsyncTask = new MyAsyncTask();
        myAsyncTask.execute();
        // The first slot always uses entry 0 of the list currently bound to lists, so switching
        // tabs changes what this click sends.
        findViewById(R.id.cardetails_rlayout_money1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CheckInternet.IsHaveInternet(getApplicationContext())){
                            Toast.makeText(getApplicationContext(), "检测到手机未连接网络,请先打开网络", Toast.LENGTH_LONG).show();
                        }else{

                        Intent intent = new Intent(CardetailsActivity.this, CarpaydetailsActivity.class);
                        // lists starts empty and stays empty until the response is handled. While
                        // it holds fewer than two entries the slots are blank, and the click opens
                        // nothing.
                        if(lists.size()>1){
                            // Money is the displayed CharSequence including the currency sign, for
                            // example ￥25.00, not a number.
                            intent.putExtra("Money", Money1_tv.getText());
                            intent.putExtra("ServiceID", lists.get(0).getServiceID());
                            intent.putExtra("ServiceTypeID", lists.get(0).getServiceTypeID());

                            intent.putExtra("ShopID", ShopID);


                            intent.putExtra("ServiceType", lists.get(0).getServiceTypeName());
                            intent.putExtra("ShopName", ShopName);
                        startActivity(intent);}
                    }}
                }

        );
        // Mirrors the first slot using entry 1 and Money2_tv, with the same offline and two-entry
        // guards.
        findViewById(R.id.cardetails_rlayout_money2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CheckInternet.IsHaveInternet(getApplicationContext())){
                            Toast.makeText(getApplicationContext(), "检测到手机未连接网络,请先打开网络", Toast.LENGTH_LONG).show();
                        }else{if(lists.size()>1){
                        Intent intent1 = new Intent(CardetailsActivity.this, CarpaydetailsActivity.class);
                        intent1.putExtra("Money", Money2_tv.getText());
                        intent1.putExtra("ServiceID", lists.get(1).getServiceID());
                        intent1.putExtra("ServiceTypeID", lists.get(1).getServiceTypeID());
                        intent1.putExtra("ShopID", ShopID);

                        intent1.putExtra("ServiceType", lists.get(1).getServiceTypeName());
                        intent1.putExtra("ShopName", ShopName);
                        startActivity(intent1);}
                    }}
                }

        );
        // The tab handlers run only when their list has two or more entries; otherwise the
        // highlight and the bound list stay as they were.
        findViewById(R.id.cardetails_wash).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tab with fewer than two services (or none yet) has nothing to show.
                        if (list_wash.size() < 2) return;
                        // Every child of lLayout is cast to TextView, so the layout must hold only
                        // TextViews; each is reset to the unselected grey before one is
                        // highlighted.
                        for (int i = 0; i < lLayout.getChildCount(); i++) {
                            TextView textView = (TextView) lLayout.getChildAt(i);
                            textView.setTextColor(Color.rgb(134, 134, 134));
                            textView.setBackgroundResource(R.drawable.l_express2_button);
                        }
                        // Child 0 of lLayout is highlighted for this tab; the perfect-wash handler
                        // uses child 1, so the child order must match the tab order.
                        TextView textView = (TextView) lLayout.getChildAt(0);
                        textView.setTextColor(Color.rgb(40, 210, 219));
                        textView.setBackgroundResource(R.drawable.l_express1_button);


                        // Rebinding lists is what makes the two slot clicks send entries from this
                        // list afterwards.
                        lists = list_wash;
                        servecontnet1_tv.setText(lists.get(0).getServiceTypeName());
                        servecontnet2_tv.setText(lists.get(1).getServiceTypeName());
                        BigDecimal bd = new BigDecimal(lists.get(0).getPrice());
                        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                        Money1_tv.setText("￥" + bd.toString());
                        BigDecimal bd1 = new BigDecimal(lists.get(1).getPrice());
                        bd1 = bd1.setScale(2, BigDecimal.ROUND_HALF_UP);
                        Money2_tv.setText("￥" + bd1.toString());


                    }
                }
        );
        // Same steps as the wash handler, but it highlights child 1 and binds list_perfectwash.
        findViewById(R.id.cardetails_perfectwash).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (list_perfectwash.size() < 2) return;
                        for (int i = 0; i < lLayout.getChildCount(); i++) {
                            TextView textView = (TextView) lLayout.getChildAt(i);
                            textView.setTextColor(Color.rgb(134, 134, 134));
                            textView.setBackgroundResource(R.drawable.l_express2_button);
                        }
                        TextView textView = (TextView) lLayout.getChildAt(1);
                        textView.setTextColor(Color.rgb(40, 210, 219));
                        textView.setBackgroundResource(R.drawable.l_express1_button);


                        // Same two-entry requirement as the wash tab, checked on entry, since slots
                        // read index 0 and 1.
                        lists = list_perfectwash;
                        servecontnet1_tv.setText(lists.get(0).getServiceTypeName());
                        servecontnet2_tv.setText(lists.get(1).getServiceTypeName());
                        BigDecimal bd = new BigDecimal(lists.get(0).getPrice());
                        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                        Money1_tv.setText("￥" + bd.toString());
                        BigDecimal bd1 = new BigDecimal(lists.get(1).getPrice());
                        bd1 = bd1.setScale(2, BigDecimal.ROUND_HALF_UP);
                        Money2_tv.setText("￥" + bd1.toString());

                    }
                }
        );
        // The wax, glaze, coating and trim buttons only show a fixed toast; they neither change
        // lists nor open another screen.
        findViewById(R.id.cardetails_wax).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getApplicationContext(), "功能即将开启,敬请期待！", Toast.LENGTH_SHORT).show();

                    }
                }
        );
        findViewById(R.id.cardetails_glaze).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getApplicationContext(), "功能即将开启,敬请期待！", Toast.LENGTH_SHORT).show();

                    }
                }
        );
        findViewById(R.id.cardetails_coating).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getApplicationContext(), "功能即将开启,敬请期待！", Toast.LENGTH_SHORT).show();

                    }
                }
        );
        findViewById(R.id.cardetails_trim).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getApplicationContext(), "功能即将开启,敬请期待！", Toast.LENGTH_SHORT).show();

                    }
                }
        );
        // Sends type "one" and the address and coordinates as strings; before the reply is handled
        // all three are null.
        findViewById(R.id.cardetails_ib_servemap).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CardetailsActivity.this,
                                StoreMapActivity.class);
                        intent.putExtra("type", "one");
                        intent.putExtra("address", Address);
                        intent.putExtra("lat", Latitude);
                        intent.putExtra("lng", Longitude);
                        startActivity(intent);
                    }
                }
        );
        // Opens the comment list for this shop when online, passing only ShopID; offline it shows
        // the same toast as the other network actions.
        findViewById(R.id.cardetails_morecomment).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CheckInternet.IsHaveInternet(getApplicationContext())){
                            Toast.makeText(getApplicationContext(), "检测到手机未连接网络,请先打开网络", Toast.LENGTH_LONG).show();
                        }
                        else {Intent intent = new Intent(CardetailsActivity.this,CarCommentActivity.class);
                            intent.putExtra("ShopID",ShopID);
                            startActivity(intent);
                    }  }
                }
        );

    }

    /**
     * Binds every view the handler writes to, opens the LoginInfo preferences and creates
     * bitmapUtils; none of the other methods here look these up again.
     */
    private void init() {

        ratingBar = (RatingBar) findViewById(R.id.cardetails_rt_grade);
        Comment_tv = (TextView) findViewById(R.id.cardetails_tv_comment);
        NickName_tv = (TextView) findViewById(R.id.cardetails_nickname);
        servecontnet1_tv = (TextView) findViewById(R.id.cardetails_tv_servecontnet1);
        servecontnet2_tv = (TextView) findViewById(R.id.cardetails_tv_servecontnet2);
        // PhoneNo from these preferences is sent with the shop query and with both follow calls.
        preferences1 = getApplicationContext().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
        collect_ib = (ImageButton) findViewById(R.id.cardetails_ib_collect);
        bitmapUtils = new BitmapUtils(getApplicationContext());
        lLayout = (LinearLayout) findViewById(R.id.cardetails_llayout);
        icon_iv = (ImageView) findViewById(R.id.cardetails_iv_icon);
        Time_tv = (TextView) findViewById(R.id.cardetails_tv_servetime);
        Address_tv = (TextView) findViewById(R.id.cardetails_iv_serveaddress);
        Money1_tv = (TextView) findViewById(R.id.cardetails_tv_money1);
        Money2_tv = (TextView) findViewById(R.id.cardetails_tv_money2);
        Introduction_tv = (TextView) findViewById(R.id.cardetails_tv_Introduction);

    }
}
