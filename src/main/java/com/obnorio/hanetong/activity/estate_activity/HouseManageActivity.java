/*
 * Shows the signed-in user's houses and lets them pick the default one or open one for editing.
 * MyAsyncTask fetches the list on a background thread, stores the reply in result and posts
 * message 0. The handler parses that reply on the main thread into list and refreshes the adapter.
 * The update button flips updata between "2" (normal) and "0" (edit). In normal mode a tapped row
 * goes through MyAsyncTask1 and message 1 to EstateManagementActivity; in edit mode it opens
 * AddHouseActivity. The result, data and Code fields carry state between the background tasks, the
 * handler and the key handler.
 */
package com.obnorio.hanetong.activity.estate_activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.House;
import com.obnorio.hanetong.main.MainActivity;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseManageActivity extends AppCompatActivity {

    /**
     * Backing data for MyListViewAdapter. It is filled only in handler case 0 and cleared only in
     * onRestart, and both run on the main thread.
     */
    List<House> list = new ArrayList<House>();
    ListView listView;
    MyListViewAdapter adapter;
    SharedPreferences preferences;
    RelativeLayout nocontent;
    /**
     * Screen mode: "2" is normal (tap sets the default house) and "0" is edit (tap opens the
     * editor).
     */
    String updata = "2";
    /**
     * Written by MyAsyncTask on its worker thread before it sends message 0, and read by the
     * handler in case 0.
     */
    String result = "";
    /**
     * Written by MyAsyncTask1 before it sends message 1, and read by the handler in case 1.
     */
    String data = "";

    /**
     * Built while the activity is constructed, so messages are handled on the main thread, where
     * the views and the adapter may be touched. What = 0 carries the list reply and what = 1
     * carries the set-default reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (result != null) {
                        try {
                            // The reply must be an object with a "code" object holding "Code" and
                            // "Message". A missing key throws JSONException, which is only
                            // printed, so the list stays as it was.
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject jsoncode = jsonObject.getJSONObject("code");
                            String message = jsoncode.getString("Message");
                            // Code is kept so onKeyDown can pick the back behaviour: "-2" goes to
                            // MainActivity, any other only finishes.
                            Code = jsoncode.getString("Code");
                            // Code "-2" shows the empty-content layout and rewires the back button
                            // so it also opens MainActivity.
                            if (jsoncode.getString("Code").equals("-2")) {

                                nocontent.setVisibility(View.VISIBLE);
                                findViewById(R.id.housemanage_finish).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                        startActivity(new Intent(HouseManageActivity.this, MainActivity.class));
                                    }
                                });
                            } else if (jsoncode.getString("Code").equals("1")) {
                                findViewById(R.id.housemanage_finish).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                                nocontent.setVisibility(View.GONE);
                                // Each element of "data" becomes one House. IsDefault is compared
                                // as the exact string "true", so the default house gets choice "1"
                                // and the others get "2", which matches normal mode.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    House house = new House();
                                    house.parserJSON(jsonObject1);
                                    if (jsonObject1.getString("IsDefault").equals("true")) {
                                        house.setChoice("1");
                                    } else {
                                        house.setChoice("2");
                                    }
                                    // Rows are appended, never replaced, so any refetch must clear
                                    // list first; onRestart does this.
                                    list.add(house);
                                }
                                adapter.notifyDataSetChanged();

                            } else if (!jsoncode.getString("Code").equals("1")) {
                                // Any Code other than "-2" and "1" only shows the server's
                                // Message. The return skips super.handleMessage.
                                Toast.makeText(HouseManageActivity.this, message, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    // Any non-null, non-empty reply opens EstateManagementActivity; the reply's
                    // content is not checked.
                    if (data!=null) {
                        if (!data.equals("")) {
                            startActivity(new Intent(HouseManageActivity.this, EstateManagementActivity.class));
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    String Code = "";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Only the first back event (repeat count 0) is handled, and it is always consumed. Code
        // "-2" goes to MainActivity; any other Code (also before the reply) only finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (Code.equals("-2")) {
                nocontent.setVisibility(View.VISIBLE);
                finish();
                startActivity(new Intent(this, MainActivity.class));
            } else {
                finish();
                nocontent.setVisibility(View.GONE);
            }
            flag = true;

        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_house_manage);
        // The default back button only finishes. Handler case 0 replaces this listener once a
        // reply with Code "-2" or "1" arrives.
        findViewById(R.id.housemanage_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.housemanage_addhouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HouseManageActivity.this, AddHouseActivity.class);
                // "添加" tells AddHouseActivity to add a house; the row taps pass "更新" to edit one.
                intent.putExtra("type", "添加");
                startActivity(intent);
            }
        });
        // init must follow setContentView because it looks up views by id.
        init();
        findViewById(R.id.housemanage_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 判断布局选择状态 1=用户选择为默认地址 0=能够编辑 2=一般状态
                 */
                if (updata.equals("0")) {
                    // Leaving edit mode restores each row's choice from IsDefault. For example,
                    // three houses where the second is default become "2", "1", "2".
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setChoice("2");
                        if (list.get(i).getIsDefault().equals("true")) {
                            list.get(i).setChoice("1");
                        }
                    }
                    updata = "2";
                } else if (updata.equals("2")) {
                    for (int i = 0; i < list.size(); i++) {
                        // Entering edit mode gives every row choice "0", so every row shows the
                        // edit drawable.
                        list.get(i).setChoice("0");
                    }
                    updata = "0";
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void init() {
        // PhoneNo from this "LoginInfo" store identifies the user in both web calls.
        preferences = getSharedPreferences("LoginInfo",MODE_PRIVATE);
        nocontent = (RelativeLayout) findViewById(R.id.housemanage_nocontent);
        listView = (ListView) findViewById(R.id.housemanage_listview);
        adapter = new MyListViewAdapter();
        listView.setAdapter(adapter);
        // The fetch starts only after the adapter is attached, so handler case 0 always has an
        // adapter to notify.
        new MyAsyncTask().execute();
    }

    //适配器
    class MyListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (viewHolder == null) {
                viewHolder =new ViewHolder();
                // A fresh row is inflated and tagged on every call.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_house_menage, parent, false);
                viewHolder.t1 = (TextView) convertView.findViewById(R.id.item_house_manage_tv1);
                viewHolder.t2 = (TextView) convertView.findViewById(R.id.item_house_manage_tv2);
                viewHolder.ib = (ImageButton) convertView.findViewById(R.id.item_house_manage_ib);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 调节布局显示
            if (list.get(position).getChoice().equals("0")) {
                viewHolder.ib.setBackgroundResource(R.drawable.e_modification_button);
            } else if (list.get(position).getChoice().equals("1")) {
                viewHolder.ib.setBackgroundResource(R.drawable.c_yes_button);
            } else if (list.get(position).getChoice().equals("2")) {
                viewHolder.ib.setBackgroundResource(R.drawable.c_no_button);
            }
            viewHolder.t1.setText(list.get(position).getDistrictName());
            // The second line joins address, building, unit and room with no separator.
            viewHolder.t2.setText(list.get(position).getAddress() + list.get(position).getBuilding() + list.get(position).getUnit() + list.get(position).getRoom());
            // 如果为用户为页面的整个布局都点击
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击选择我的主要地址动作
                    if (updata.equals("2")) {
                        new MyAsyncTask1().execute(list.get(position).getUIHID());
                    }
                    // 点击编辑地址动作
                    else if (updata.equals("0")) {
                        Intent intent = new Intent(HouseManageActivity.this, AddHouseActivity.class);
                        intent.putExtra("type", "更新");
                        intent.putExtra("DistrictName", list.get(position).getDistrictName());
                        intent.putExtra("Building", list.get(position).getBuilding());
                        intent.putExtra("Unit", list.get(position).getUnit());
                        intent.putExtra("Room", list.get(position).getRoom());
                        intent.putExtra("UIHID", list.get(position).getUIHID());
                        startActivity(intent);
                    }
                    finish();
                }
            });
            // 只有当为用户为点击其他的布局时候执行，下面这段代码
            viewHolder.ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updata.equals("2")) {
                        new MyAsyncTask1().execute(list.get(position).getUIHID());
                    } else if (updata.equals("0")) {
                        Intent intent = new Intent(HouseManageActivity.this, AddHouseActivity.class);
                        intent.putExtra("type", "更新");
                        intent.putExtra("DistrictName", list.get(position).getDistrictName());
                        intent.putExtra("Building", list.get(position).getBuilding());
                        intent.putExtra("Unit", list.get(position).getUnit());
                        intent.putExtra("Room", list.get(position).getRoom());
                        intent.putExtra("UIHID", list.get(position).getUIHID());
                        startActivity(intent);
                    }
                    finish();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView t1;
            TextView t2;
            ImageButton ib;
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        list.clear();
        new MyAsyncTask().execute();
        adapter.notifyDataSetChanged();
        updata = "2";
    }

    // 设置默认地址的接口
    class MyAsyncTask1 extends AsyncTask<String,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            data = AccessInterface.ChangeDefaultAddress(preferences.getString("PhoneNo",""),params[0]);
            // The reply is stored in data before message 1 is sent, so the handler reads the
            // finished value.
            handler.sendEmptyMessage(1);
            return null;
        }
    }
    // 获取列表的接口
    class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This local reads the same "LoginInfo" store as the field and hides it inside this
            // method.
            SharedPreferences preferences = getSharedPreferences("LoginInfo", MODE_PRIVATE);
            result = AccessInterface.GetAddressListInfo(preferences.getString("PhoneNo",""));
            handler.sendEmptyMessage(0);
            return null;
        }
    }

}
