/*
 * Lists nearby car-service shops in a pull-to-refresh list and fetches one page at a time for the
 * current coordinates and service Type. Each fetch runs in MyAsyncTask, which calls
 * AccessInterface.GetCarInfo off the UI thread, stores the raw reply in the shared result field
 * and posts message 0 to handler. handleMessage then parses the JSON into cars and refreshes
 * CarServeAdapter. Every fetch reads the fields page, Type, Longitude and Latitude, so each
 * trigger (first load, pull down, pull up, category tap, address popup) sets them before it starts
 * a task. The address popup geocodes a typed street into new coordinates and reloads from page 1,
 * and the map button hands the loaded list to StoreMapActivity.
 */
package com.obnorio.hanetong.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.CarShopInfo;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.model.ParameterConfig;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarServeActivity extends ActionBarActivity {

    PullToRefreshListView mainListView;
    /**
     * Page number sent to the server, starting at 1; a page 1 reply makes handler clear cars
     * before appending, and higher pages append.
     */
    int page=1;
    CarServeAdapter adapter;
    LinearLayout lLayout;
    HttpUtils httpUtils;
    /**
     * Service category sent with each fetch; the wash button sets "1" and the fine-wash button
     * sets "2".
     */
    String Type="1";
    static PopupWindow newAdd_pw;
    LinearLayout proLayout;
    /**
     * Base of the geocoding request; the address and city are appended at send time, and onSuccess
     * strips the callback wrapper that this query asks for.
     */
    String url="http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&callback=renderOption&output=json";
    /**
     * Backing list for the adapter, both click handlers and the map screen; it is filled only in
     * handleMessage and cleared on page 1 replies and category taps.
     */
    List<CarShopInfo> cars=new ArrayList<CarShopInfo>();
    /**
     * These start from the coordinates in ParameterConfig and change only when a geocode in the
     * address popup succeeds.
     */
    String Longitude = ParameterConfig.Longitude;
    String Latitude = ParameterConfig.Latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_serve);
        getSupportActionBar().hide();
        init();

        run();

        findViewById(R.id.carserve_iv_newadd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPupup();
            }
        });

        findViewById(R.id.carserve_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Finds the views, creates the adapter and starts the first page fetch; onPreExecute runs at
     * once and shows proLayout, so proLayout must be found before execute is called.
     */
    private void init() {
        lLayout=(LinearLayout) findViewById(R.id.carserve_llayout);
        httpUtils=new HttpUtils();
        proLayout=(LinearLayout) findViewById(R.id.carserve_llayout_loading);
        mainListView = (PullToRefreshListView) findViewById(R.id.carserve_ptrlistview);

        adapter=new CarServeAdapter();
        new MyAsyncTask().execute();
        mainListView.setAdapter(adapter);
    }

    /**
     * Registers the list's refresh and item-click listeners and the six category buttons; only
     * wash and fine wash change Type and reload, and the other four just show a toast.
     */
    public void run() {

        //开启上拉下拉加载功能
        mainListView.setMode(PullToRefreshBase.Mode.BOTH);

        mainListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pulling down goes back to page 1, so the reply replaces the list instead of
                // extending it.
                page = 1;
                new MyAsyncTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pulling up asks for the next page, which handler appends; after two pulls up
                // from the start, page is 3.
                page++;
                new MyAsyncTask().execute();
            }
        });
        mainListView.setEnabled(false);
        mainListView.onRefreshComplete();
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Opens the shop details with ShopID and Alias as strings; the +"" concatenation
                // turns a null value into the text "null".
                Intent intent=new Intent(CarServeActivity.this,CardetailsActivity.class);
                intent.putExtra("ShopID",cars.get(i).getShopID()+"");
                intent.putExtra("ShopName",cars.get(i).getAlias()+"");
                startActivity(intent);
            }
        });

        findViewById(R.id.carsever_wash).setOnClickListener(new View.OnClickListener() {    //洗车
            @Override
            public void onClick(View v) {

                Type="1";
                //一开始显示按钮的样式
                for (int i=0;i<lLayout.getChildCount();i++){
                    TextView textView=(TextView) lLayout.getChildAt(i);
                    textView.setTextColor(Color.rgb(134,134,134));
                    textView.setBackgroundResource(R.drawable.l_express2_button);
                }
                //这个点击颜色才会改变
                TextView textView=(TextView) lLayout.getChildAt(0);
                textView.setTextColor(Color.rgb(40,210,219));
                textView.setBackgroundResource(R.drawable.l_express1_button);
                // Empties the list at once, so items from the old category vanish before the new
                // page 1 arrives.
                cars.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                new MyAsyncTask().execute();
            }
        });
        findViewById(R.id.carsever_perfectwash).setOnClickListener(new View.OnClickListener() {    //精洗
            @Override
            public void onClick(View v) {

                Type="2";
                //一开始显示按钮的样式
                for (int i=0;i<lLayout.getChildCount();i++){
                    TextView textView=(TextView) lLayout.getChildAt(i);
                    textView.setTextColor(Color.rgb(134,134,134));
                    textView.setBackgroundResource(R.drawable.l_express2_button);
                }
                //这个点击颜色才会改变
                TextView textView=(TextView) lLayout.getChildAt(1);
                textView.setTextColor(Color.rgb(40,210,219));
                textView.setBackgroundResource(R.drawable.l_express1_button);
                cars.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                new MyAsyncTask().execute();
            }
        });
        findViewById(R.id.carsever_wax).setOnClickListener(new View.OnClickListener() {    //打蜡
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"功能即将开启,敬请期待！",Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.carsever_glaze).setOnClickListener(new View.OnClickListener() {    //抛光
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"功能即将开启,敬请期待！",Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.carsever_coating).setOnClickListener(new View.OnClickListener() {    //镀膜
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"功能即将开启,敬请期待！",Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.carsever_trim).setOnClickListener(new View.OnClickListener() {    //美容
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"功能即将开启,敬请期待！",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a focusable popup below the wash button for entering a street name and number;
     * confirming geocodes the text and reloads the shops around the result.
     */
    private void showPupup(){

        View contentView=getLayoutInflater().inflate(R.layout.popupwindow_newaddress,null);
        final EditText roadName_et=(EditText)contentView.findViewById(R.id.popup_roadname_et);
        final EditText roadNum_et=(EditText)contentView.findViewById(R.id.popup_roadnum_et);
        ImageButton sure_ib=(ImageButton)contentView.findViewById(R.id.popup_sure_ib);
        // Full width with a fixed height of 400 pixels; focusable so the EditTexts can take
        // keyboard input.
        newAdd_pw=new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,400,true);
        newAdd_pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.whiteback));
        newAdd_pw.showAsDropDown(findViewById(R.id.carsever_wash));
        newAdd_pw.update();

        Spinner spinner=(Spinner) contentView.findViewById(R.id.popup_sp_newaddress);
        // The spinner lists R.array.car_city, but the request below does not read its selection;
        // the city parameter is the fixed value in the query string.
        spinner.setAdapter(new ArrayAdapter<>(CarServeActivity.this,R.layout.spinner_text,R.id.spinner_textview,CarServeActivity.this.getResources().getStringArray(R.array.car_city)));

        sure_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The warning appears only when both fields are blank; if either has text the
                // request is sent, with name and number joined without a separator, so name X and
                // number 12 give address=X12.
                if (roadName_et.getText().toString().trim().equals("")&&roadNum_et.getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(), "请填写完整信息", Toast.LENGTH_SHORT).show();
                } else {
                    httpUtils.send(HttpRequest.HttpMethod.GET, url + "&address=" + roadName_et.getText().toString().trim() + roadNum_et.getText().toString().trim()+ "&city=上海市", new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (responseInfo.result != null) {
                                try {
                                    // The reply is wrapped as renderOption&&renderOption({...});
                                    // the two replaces turn it into " {...}" so that JSONObject
                                    // can parse it.
                                    String afterCatResult = responseInfo.result.replace("renderOption&&renderOption(", " ").replace(")", "");

                                    JSONObject jsonObject = new JSONObject(afterCatResult);
                                    JSONObject jsonObject2 = jsonObject.getJSONObject("result");
                                    JSONObject jsonObject3 = jsonObject2.getJSONObject("location");

                                    // Coordinates are kept as strings because GetCarInfo takes
                                    // strings; after a JSONException they keep their earlier
                                    // values, yet the reload below still runs.
                                    Longitude = jsonObject3.getString("lng");
                                    Latitude = jsonObject3.getString("lat");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The reload starts again from page 1, which replaces the list.
                                page = 1;
                                new MyAsyncTask().execute();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // Stops any refresh indicator; the list and coordinates stay as they
                            // were.
                            mainListView.onRefreshComplete();
                            Toast.makeText(getApplicationContext(), "请求超时，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Closes the popup right after queuing the request, so the user is back on the
                    // list while the geocode is in flight.
                    newAdd_pw.dismiss();

                }
            }
        });


    }

    /**
     * Renders cars using one recycled ViewHolder per row; it reads cars directly, so
     * notifyDataSetChanged must follow every change to that list.
     */
    class CarServeAdapter extends BaseAdapter {

        BitmapUtils bitmapUtils=new BitmapUtils(getApplicationContext());
        @Override
        public int getCount() {
            return cars.size();
        }

        @Override
        public Object getItem(int i) {
            return cars.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder;
            if (view==null){
                view= LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_carshop,viewGroup,false);
                viewHolder=new ViewHolder();

                viewHolder.name_tv=(TextView)view.findViewById(R.id.item_carshop_name);
                viewHolder.address_tv=(TextView)view.findViewById(R.id.item_carshop_address);
                viewHolder.distance_tv=(TextView)view.findViewById(R.id.item_carshop_distance);
                viewHolder.icon_iv=(ImageView)view.findViewById(R.id.item_carshop_icon);
                viewHolder.ratingBar=(RatingBar)view.findViewById(R.id.item_carshop_ratingbar);
                view.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder)view.getTag();
            }
            viewHolder.name_tv.setText(cars.get(i).getAlias());
            viewHolder.address_tv.setText(cars.get(i).getAddress());

            // Distance arrives as a string and is shown with two decimals: "1.236" gives 1.24km
            // and "0.5" gives 0.50km; a non-numeric string makes parseDouble throw.
            double scale = Double.parseDouble(cars.get(i).getDistance());
            DecimalFormat fnum = new DecimalFormat("##0.00");
            String f1 = fnum.format(scale);
            viewHolder.distance_tv.setText(f1 + "km");

            // A non-empty image path is relative and is appended to the server host; an empty one
            // shows the bundled placeholder picture.
            if (!cars.get(i).getImagePath().equals("")){
                bitmapUtils.display(viewHolder.icon_iv,"http://203.0.113.10:8006" + cars.get(i).getImagePath());
            }else {
                viewHolder.icon_iv.setImageResource(R.drawable.c_1_pic);
            }
            // TotalPoints is a numeric string used directly as the star rating, so "4.5" sets a
            // rating of 4.5.
            viewHolder.ratingBar.setRating(Float.parseFloat(cars.get(i).getTotalPoints()));

            // Each row view also gets its own click listener, which checks connectivity before it
            // opens the details, unlike the list's item listener in run().
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (CheckInternet.IsHaveInternet(getApplicationContext()) == false) {
                        Toast.makeText(getApplicationContext(), "检测到手机未连接网络,请先打开网络", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent=new Intent(CarServeActivity.this,CardetailsActivity.class);
                        intent.putExtra("ShopID",cars.get(i).getShopID()+"");
                        intent.putExtra("ShopName",cars.get(i).getAlias()+"");
                        startActivity(intent);
                    }
                }
            });

            return view;
        }
        class ViewHolder{
            TextView name_tv;
            TextView address_tv;
            TextView distance_tv;
            ImageView icon_iv;
            RatingBar ratingBar;
        }
    }

    /**
     * Raw reply of the latest GetCarInfo call; MyAsyncTask writes it in the background and handler
     * reads it on message 0.
     */
    String result="";
    /**
     * Created on the UI thread together with the activity, so handleMessage runs there and may
     * touch views.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Log.e("123",result);
                    if (result!=null){

                        // Page 1 replies replace the list, and later pages append to it.
                        if (cars!=null&&page==1){
                            cars.clear();
                        }
                        JSONArray jsonArray;
                        try {
                            jsonArray = new JSONObject(result).getJSONArray("data");
                            // An empty data array means there are no more shops; the toast shows,
                            // but page stays at its advanced value.
                            if (jsonArray.length()==0){
                                Toast.makeText(CarServeActivity.this.getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT).show();
                            }
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                CarShopInfo carInfo= new CarShopInfo();
                                carInfo.parserJSON(jsonObject1);
                                cars.add(carInfo);
                            }
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A page 1 reply that can't be read has still emptied the list.
                            adapter.notifyDataSetChanged();
                            Toast.makeText(getApplicationContext(), "请求超时，请重试！", Toast.LENGTH_SHORT).show();
                        }

                    }
                    // Runs whether or not parsing succeeded; it stops the pull indicator and hides
                    // the loading bar that onPreExecute showed.
                    mainListView.onRefreshComplete();
                    proLayout.setVisibility(View.GONE);

                    // The map button is wired only after a reply arrives and is rebound on each
                    // one; it sends the cars list itself, so StoreMapActivity gets whatever has
                    // been loaded so far.
                    findViewById(R.id.carserve_ib_map).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(CarServeActivity.this,StoreMapActivity.class);
                            intent.putExtra("type","some");
                            intent.putExtra("info", (Serializable) cars);
                            startActivity(intent);
                        }
                    });
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * One task per fetch; doInBackground reads page, Type and the coordinates when it runs, not
     * when the task is created.
     */
    class MyAsyncTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The network call runs on the background thread, and the handler message carries
            // control back to the UI thread, since views can't be touched here.
            result=AccessInterface.GetCarInfo(Longitude,Latitude,Type,""+page);
            handler.sendEmptyMessage(0);
            return null;
        }
    }
}
