/*
 * Lists the entries of one level of the address hierarchy and returns the one the user taps.
 * onCreate maps the "type" extra to a level. MyAsyncTask then fetches that level's entries in the
 * background into result, and the handler parses them into list on the main thread. The first
 * level is looked up by the logged-in phone number; each deeper level needs the names chosen above
 * it as extras.
 */
package com.obnorio.hanetong.activity.estate_activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择小区、楼栋、单元或门牌。"type" 决定列出哪一级，上级由 "DistrictName"、"Building"、"Unit" 给出；
 * 选中后以结果码 1 到 4（小区、楼栋、单元、门牌）返回，"data" 为选中的名称。
 */
public class ChoiceHouseActivity extends AppCompatActivity {
    /** 各级的 type，其下标加 1 即结果码 */
    static final List<String> TYPES = Arrays.asList("选择小区", "选择楼栋", "选择单元", "选择门牌");
    /** 各级条目里名称的键 */
    static final String[] KEYS = {"DistrictName", "Building", "Unit", "Room"};

    ListView listView;
    List<String> list = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    /**
     * Index into both TYPES and KEYS, from 0 to 3, set from the "type" extra.
     */
    int level;
    String result = "";

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null reply shows nothing. An empty or malformed reply makes the JSONObject
            // constructor throw, and the network toast is shown.
            if (msg.what == 0 && result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsoncode = jsonObject.getJSONObject("code");
                    if (jsoncode.getString("Code").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each entry object carries its name under the key for this level, for
                            // example "Building" when level is 1.
                            list.add(jsonArray.getJSONObject(i).getString(KEYS[level]));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // "-2": this level has no entries; "-3": an error.
                        Toast.makeText(getApplicationContext(), jsoncode.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "网络异常,请求数据失败!", Toast.LENGTH_SHORT).show();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_choice_house);
        findViewById(R.id.choicehouse_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A type outside TYPES gives -1, so no request branch matches, result stays "", and the
        // handler shows the network toast.
        level = TYPES.indexOf(getIntent().getStringExtra("type"));
        ((TextView) findViewById(R.id.choicehouse_title)).setText(getIntent().getStringExtra("type"));
        listView = (ListView) findViewById(R.id.choicehouse_listview);
        adapter = new ArrayAdapter<String>(this, R.layout.myestate_item, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("data", list.get(position));
                // The result code is level plus one. Picking from "选择单元" (level 2) returns code 3
                // with the unit name in "data".
                setResult(level + 1, intent);
                finish();
            }
        });
        // The task runs once per screen, so list is filled only once and never needs clearing.
        new MyAsyncTask().execute();
    }

    class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Intent intent = getIntent();
            if (level == 0) {
                SharedPreferences sharedPreferences = getSharedPreferences("LoginInfo", MODE_PRIVATE);
                // Communities are looked up by the phone number stored under "PhoneNo" in
                // LoginInfo; an empty string is sent when none is stored.
                result = AccessInterface.GetMyDistrictInfo(sharedPreferences.getString("PhoneNo", ""));
            } else if (level == 1) {
                result = AccessInterface.GetBuilding(intent.getStringExtra("DistrictName"));
            } else if (level == 2) {
                result = AccessInterface.GetUnit(intent.getStringExtra("DistrictName"), intent.getStringExtra("Building"));
            } else if (level == 3) {
                result = AccessInterface.GetRoom(intent.getStringExtra("DistrictName"), intent.getStringExtra("Building"), intent.getStringExtra("Unit"));
            }
            // The reply is handed to the main thread, because list and the adapter's views must
            // only be changed there.
            handler.sendEmptyMessage(0);
            return null;
        }
    }
}
