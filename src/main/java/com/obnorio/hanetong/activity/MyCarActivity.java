/*
 * Lists the user's cars, fetched from the web service by the phone number saved in "LoginInfo"
 * preferences. MyAsyncTask makes the call on a worker thread, stores the reply in result, and
 * posts message 0. The handler then parses the reply on the main thread, appends to cars, and
 * refreshes MyCarAdapter. Both the "add" button and a tapped row open CarAddCarActivity: the
 * button passes type "add" and a row passes type "updata" with that car's fields. onRestart clears
 * the list and fetches it again.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.MyCar;
import com.obnorio.hanetong.controller.MyListView;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCarActivity extends ActionBarActivity {
    MyListView listView ;
    MyCarAdapter adapter;
    /**
     * Shared by the adapter, the handler and the row click listener; the handler only appends, so
     * callers clear it before a refetch.
     */
    List<MyCar> cars = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car);
        // The layout supplies its own finish control, so the action bar is hidden.
        getSupportActionBar().hide();
        findViewById(R.id.mycar_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.addnewcar_llayout_mycar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MyCarActivity.this,CarAddCarActivity.class);
                i.putExtra("type","add");
                startActivity(i);
            }
        });
        init();
    }
    private void init(){
        listView = (MyListView) findViewById(R.id.car_listview_mycar);
        // Started before the adapter is created; this works because the handler's message runs on
        // this thread only after onCreate returns.
        new MyAsyncTask().execute();
        adapter = new MyCarAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(MyCarActivity.this,CarAddCarActivity.class);
                intent.putExtra("type","updata");
                // Each row passes all of its car's fields as extras so the edit screen can fill
                // itself without another fetch.
                intent.putExtra("CarID",cars.get(position).getCarID());
                intent.putExtra("CarNo",cars.get(position).getCarNo());
                intent.putExtra("CarBrandName",cars.get(position).getCarBrandName());
                intent.putExtra("CarBrandID",cars.get(position).getCarBrandID());
                intent.putExtra("CarSiteNum",cars.get(position).getCarSiteNum());
                intent.putExtra("CarColor",cars.get(position).getCarColor());
                intent.putExtra("ParkAddress",cars.get(position).getParkAddress());
                intent.putExtra("FrameNumber",cars.get(position).getFrameNumber());
                intent.putExtra("MachineNumber",cars.get(position).getMachineNumber());
                // Finishing first removes this list from the back stack, so after an edit the user
                // does not come back to this screen.
                finish();
                startActivity(intent);
            }
        });
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Emptied and redrawn before refetching because the handler appends; without this, every
        // return would duplicate the cars.
        cars.clear();
        adapter.notifyDataSetChanged();
        new MyAsyncTask().execute();
    }

    class MyAsyncTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected Void doInBackground(Void... voids) {

            SharedPreferences sharedPreferences=getApplicationContext().getSharedPreferences("LoginInfo",Context.MODE_PRIVATE);
            // An empty phone string is sent when no login is stored.
            result=AccessInterface.GetMyCarList(sharedPreferences.getString("PhoneNo", ""));
            Log.e("123",result);
            handler.sendEmptyMessage(0);
            return null;
        }
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // A null reply skips parsing and leaves the list unchanged.
                    if (result != null){
                        try {
                            JSONObject object = new JSONObject(result);
                            JSONArray array = object.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++){
                                JSONObject tempObject = array.getJSONObject(i);
                                MyCar mycar = new MyCar();
                                // MyCar fills its own fields from each element of the "data"
                                // array.
                                mycar.paserJSON(tempObject);
                                cars.add(mycar);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Raw reply shared between the worker thread that writes it and the handler that reads it.
     */
    String result = "";
    class MyCarAdapter extends BaseAdapter{
        /**
         * Created with the application context and loads car brand icons asynchronously.
         */
        BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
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
        public View getView(int i, View view, ViewGroup viewGroup) {

            if (view == null) {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_mycar,viewGroup,false);
                // hold is an adapter field but is set and used within a single getView call, so
                // its value between calls does not matter.
                hold = new ViewHolder();
                hold.icon = (ImageView) view.findViewById(R.id.caricon_iv_mycar);
                hold.carName = (TextView) view.findViewById(R.id.carname_tv_mycar);
                hold.carNum = (TextView) view.findViewById(R.id.carnum_tv_mycar);
                view.setTag(hold);
            }else {
                hold = (ViewHolder) view.getTag();

            }
            hold.carName.setText(cars.get(i).getCarBrandName());
            // Shows the car number, three spaces, then the seat count with its suffix, e.g. car
            // number "A123" and 5 seats give "A123   5座".
            hold.carNum.setText(cars.get(i).getCarNo() + "   " + cars.get(i).getCarSiteNum() + "座");
            // The brand icon path is relative and is prefixed with the service host.
            bitmapUtils.display(hold.icon,"http://203.0.113.10:8006" + cars.get(i).getBrandIcon());
            return view;
        }
        ViewHolder hold;
        class ViewHolder{
            ImageView icon;
            TextView carName;
            TextView carNum;
        }
    }

}
