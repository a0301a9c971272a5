/*
 * Home screen of the property services. On start, MyAsyncTask fetches the user's community and its
 * managers, and NoticeAsyncTask fetches the first page of notices. Both run in the background,
 * keep the raw replies in fields and signal the handler, which builds the views on the main
 * thread. Managers become tappable rows that open EstateboyActivity. Notices fill a
 * pull-to-refresh list that pages by ten, and five entry buttons open the other property screens.
 */
package com.obnorio.hanetong.activity.estate_activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.EstateBoy;
import com.obnorio.hanetong.bean.PropertyNoticeInfo;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.ArrayList;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业服务：我的小区、物业管家、小区公告，以及物业缴费、报修、小区论坛、我的消息、我的房屋的入口。
 */
public class EstateManagementActivity extends AppCompatActivity {
    TextView district_tv, address_tv;
    /** 物业管家列表 */
    LinearLayout eboys;
    /** 小区公告列表 */
    PullToRefreshListView listView;
    MyListAdapter adapter;
    /**
     * Holds the notices across all loaded pages; the adapter reads it directly.
     */
    List<PropertyNoticeInfo> list = new ArrayList<PropertyNoticeInfo>();
    /**
     * Notice page to fetch next, starting at 1.
     */
    int page = 1;
    String district = "", manager = "", result = "";

    /**
     * what 0: the community and its managers are in district and manager; what 1: a page of
     * notices is in result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject jsonObject = new JSONObject(district);
                        JSONObject jsoncode = jsonObject.getJSONObject("code");
                        if (jsoncode.getString("Code").equals("1")) {
                            // Only the first community in data is shown, even if the reply holds
                            // more than one.
                            JSONObject info = jsonObject.getJSONArray("data").getJSONObject(0);
                            district_tv.setText(info.getString("DistrictName"));
                            address_tv.setText(info.getString("Address"));
                        } else {
                            // A code other than "1" shows the server's message and leaves the
                            // community fields as they were.
                            Toast.makeText(getApplicationContext(), jsoncode.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                        // Managers are shown whether or not the community lookup succeeded. A JSON
                        // error in either reply, however, ends this case before the managers are
                        // built.
                        JSONArray jsonArray = new JSONObject(manager).getJSONArray("data");
                        // The rows are cleared first, so a later reply does not add the same
                        // managers twice.
                        eboys.removeAllViews();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final EstateBoy estateBoy = new EstateBoy();
                            estateBoy.parserJSON(jsonArray.getJSONObject(i));
                            // The row is inflated unattached (false), so addView below adds it
                            // once with the parent's layout params.
                            TextView item = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.myestate_item, eboys, false);
                            item.setText("物业管家：" + estateBoy.getName() + "  编号" + estateBoy.getNo() + "  评分" + estateBoy.getRate());
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(EstateManagementActivity.this, EstateboyActivity.class);
                                    // The manager is passed under "Eboy", the same key that
                                    // EBoyCommentActivity reads.
                                    intent.putExtra("Eboy", estateBoy);
                                    startActivity(intent);
                                }
                            });
                            eboys.addView(item);
                        }
                    } catch (JSONException e) {
                        // Also reached when either reply is empty or not JSON, so one failed
                        // lookup shows the network toast.
                        Toast.makeText(getApplicationContext(), "网络异常,请求数据失败!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // A page-1 reply replaces the notices, later pages are appended.
                    if (page == 1) {
                        list.clear();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject jsoncode = jsonObject.getJSONObject("code");
                        if (jsoncode.getString("Code").equals("1")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // An empty page after the first means all notices are loaded; list is
                            // left as it was.
                            if (jsonArray.length() == 0 && page > 1) {
                                Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT).show();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                PropertyNoticeInfo info = new PropertyNoticeInfo();
                                info.parserJSON(jsonArray.getJSONObject(i));
                                list.add(info);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), jsoncode.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after both success and failure, so the pull indicator always stops.
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_estate_management);
        findViewById(R.id.estatemanagement_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // init must run before the tasks start, because the handler uses the views and adapter it
        // sets up.
        init();
        // Each task signals its own handler case, so neither depends on the other's reply.
        new MyAsyncTask().execute();
        new NoticeAsyncTask().execute();
    }

    /**
     * Looks up the views, wires the five entry buttons and sets up the paged notice list; the
     * handler relies on all of these.
     */
    private void init() {
        district_tv = (TextView) findViewById(R.id.estatemanagement_district);
        address_tv = (TextView) findViewById(R.id.estatemanagement_address);
        eboys = (LinearLayout) findViewById(R.id.estatemanagement_eboys);
        entry(R.id.estatemanagement_fee, EstateServiceActivity.class);
        entry(R.id.estatemanagement_repair, RepairsActivity.class);
        entry(R.id.estatemanagement_forum, VillageForumActivity.class);
        entry(R.id.estatemanagement_message, EstateMyNoticeActivity.class);
        entry(R.id.estatemanagement_house, HouseManageActivity.class);

        listView = (PullToRefreshListView) findViewById(R.id.estatemanagement_notices);
        adapter = new MyListAdapter();
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull down restarts at page 1, whose reply replaces the notices.
                page = 1;
                new NoticeAsyncTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull up requests the next page, whose reply is appended.
                page++;
                new NoticeAsyncTask().execute();
            }
        });
    }

    /** 入口按钮：打开对应页面 */
    private void entry(int id, final Class<?> screen) {
        // screen is final, so each listener keeps the class it was made with.
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry opens its screen with no extras.
                startActivity(new Intent(EstateManagementActivity.this, screen));
            }
        });
    }

    class MyListAdapter extends BaseAdapter {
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
            if (convertView == null) {
                // Rows reuse item_villagenotice, and title, time and content are set again on each
                // bind.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_villagenotice, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.item_villagenotice_title)).setText(list.get(position).getTitle());
            ((TextView) convertView.findViewById(R.id.item_villagenotice_time)).setText(list.get(position).getCreateTime());
            ((TextView) convertView.findViewById(R.id.item_villagenotice_content)).setText(list.get(position).getContent());
            // A new listener is set on every bind, so a recycled row opens the notice now at its
            // own position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EstateManagementActivity.this, NoticeDetailsActivity.class);
                    intent.putExtra("type", "小区公告");
                    intent.putExtra("Notice", list.get(position));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /** 我的小区与物业管家 */
    class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences sharedPreferences = getSharedPreferences("LoginInfo", MODE_PRIVATE);
            // Both lookups use the phone number under "PhoneNo" in LoginInfo, sent as "" when none
            // is stored. They run one after another before the single message is sent.
            district = AccessInterface.GetMyDistrictInfo(sharedPreferences.getString("PhoneNo", ""));
            manager = AccessInterface.GetPropertyManagerInfo(sharedPreferences.getString("PhoneNo", ""));
            handler.sendEmptyMessage(0);
            return null;
        }
    }

    /** 小区公告，每页10条 */
    class NoticeAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences sharedPreferences = getSharedPreferences("LoginInfo", MODE_PRIVATE);
            // page is read when the task runs, so the value the pull listener has just set is the
            // one sent, together with the page size "10".
            result = AccessInterface.GetPropertyNoticeInfo(sharedPreferences.getString("PhoneNo", ""), page + "", "10");
            handler.sendEmptyMessage(1);
            return null;
        }
    }
}
