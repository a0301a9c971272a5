/*
 * Shows the logged-in user's property messages in a pull-to-refresh list, ten per page, and marks
 * a message as read when it is opened. A background task fetches the page named by the shared page
 * field into the shared result string, then posts message 0 to the handler. The handler parses the
 * JSON on the main thread, appends notices to the list and notifies the adapter. Pulling down
 * resets page to 1 and pulling up increments it, so page 1 replaces what is shown and later pages
 * append to it.
 */
package com.obnorio.hanetong.activity.estate_activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.MyNotice;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.ArrayList;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstateMyNoticeActivity extends AppCompatActivity {
    PullToRefreshListView listView;
    List<MyNotice> list = new ArrayList<>();
    MyListViewAdapter adapter;
    /**
     * Page number sent to the server: it is set to 1 on pull-down and in onRestart, incremented on
     * pull-up, and read by the background task when it builds the request.
     */
    int page=1;
    RelativeLayout nocontent;
    /**
     * Raw response written on MyAsyncTask's background thread and read by the handler on the main
     * thread; each fetch overwrites the previous one before message 0 is posted.
     */
    String result="";
    /**
     * Created while the activity is constructed on the UI thread, so it uses that thread's looper
     * and handleMessage may touch the list, adapter and views directly.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // A page-1 response replaces the rows already shown, so the list is cleared
                    // before parsing; for page 2 and up the existing rows are kept and new notices
                    // are appended after them.
                    if(result!=null&&list.size()!=0&&page==1){
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        //如果data为空，无数据
                        if(jsonArray.length()==0&&list.size()==0){
                            // The empty view appears only when this response has no rows and
                            // nothing is already listed; for example, an empty page 3 after 20
                            // loaded rows keeps the rows and hides the view.
                            nocontent.setVisibility(View.VISIBLE);
                        }else {
                            nocontent.setVisibility(View.GONE);
                        }
                        JSONObject jsoncode = jsonObject.getJSONObject("code");
                        // Rows are added only when Code is "1"; any other code shows the server's
                        // Message as a toast, stops the refresh indicator and breaks out of the
                        // switch, skipping both later calls.
                        if(jsoncode.getString("Code").equals("1")){
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                MyNotice notice = new MyNotice();
                                notice.parserJSON(jsonObject1);
                                list.add(notice);
                            }
                            adapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(getApplicationContext(),jsoncode.getString("Message"),Toast.LENGTH_SHORT).show();
                            listView.onRefreshComplete();
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listView.onRefreshComplete();
                // Case 0 has no break of its own, so a successful pass falls through into default
                // and also calls super.handleMessage.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_estate_my_notice);
        findViewById(R.id.estatemynotice_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();

    }

    private void init() {
        nocontent = (RelativeLayout) findViewById(R.id.estatemynotice_nocontent);
        listView = (PullToRefreshListView) findViewById(R.id.EMyNotice_lv);
        adapter = new MyListViewAdapter();
        listView.setAdapter(adapter);
        // Loads page 1 as soon as the adapter is attached; its result is applied later on the main
        // thread through the handler.
        new MyAsyncTask().execute();
        //设置item点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // BOTH lets the user pull down to reload from page 1 and pull up to fetch the next page of
        // ten.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                page=1;
                new MyAsyncTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                page+=1;
                new MyAsyncTask().execute();
            }
        });
        listView.setEnabled(false);
        listView.onRefreshComplete();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another screen clears the list and fetches page 1 again, so read
        // states changed elsewhere show up.
        list.clear();
        adapter.notifyDataSetChanged();
        page=1;
        new MyAsyncTask().execute();
    }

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
            ViewHolder viewHolder=null;
            if(viewHolder==null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_villagenotice,parent,false);
                viewHolder.title = (TextView) convertView.findViewById(R.id.item_villagenotice_title);
                viewHolder.time = (TextView) convertView.findViewById(R.id.item_villagenotice_time);
                viewHolder.content = (TextView) convertView.findViewById(R.id.item_villagenotice_content);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.title.setText( list.get(position).getTitle() );
            viewHolder.time.setText(list.get(position).getCreateTime());
            viewHolder.content.setText(list.get(position).getContent());
            //已读的显示为灰色
            if(list.get(position).getIsReaded().equals("True")){
                viewHolder.content.setTextColor(Color.rgb(156,156,156));
                viewHolder.title.setTextColor(Color.rgb(156,156,156));
                viewHolder.time.setTextColor(Color.rgb(156,156,156));
            }else {
                viewHolder.content.setTextColor(Color.BLACK);
                viewHolder.title.setTextColor(Color.BLACK);
                viewHolder.time.setTextColor(Color.rgb(171,171,171));
            }
            //条目监听
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The read-state call runs in the background and is not awaited; the detail
                    // screen opens at once, and the grey read colour shows only after onRestart
                    // reloads page 1.
                    new MyAsyncTask1().execute(list.get(position).getMessageID());
                    Intent intent =new Intent(EstateMyNoticeActivity.this,NoticeDetailsActivity.class);
                    // The MyNotice object itself travels in the Intent, which compiles only
                    // because MyNotice is Serializable or Parcelable.
                    intent.putExtra("Notice",list.get(position));
                    intent.putExtra("type","我的消息");
                    startActivity(intent);
                }
            });
            //内容监听
            viewHolder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the content text does exactly what tapping the row does, because the
                    // TextView consumes its own clicks before the row's listener sees them.
                    new MyAsyncTask1().execute(list.get(position).getMessageID());
                    Intent intent =new Intent(EstateMyNoticeActivity.this,NoticeDetailsActivity.class);
                    intent.putExtra("Notice",list.get(position));
                    intent.putExtra("type","我的消息");
                    startActivity(intent);
                }
            });
            return convertView;
        }
        class ViewHolder{
            TextView title;
            TextView time;
            TextView content;
        }
    }
    /**
     * Fetches one page of the current user's messages, using the phone number from the LoginInfo
     * preferences (empty if absent), the page as text and a fixed size of 10.
     */
    class MyAsyncTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences sp = getSharedPreferences("LoginInfo",MODE_PRIVATE);
            result= AccessInterface.GetPropertyMessageInfo(sp.getString("PhoneNo",""),page+"","10");
            // Signals from the background thread instead of using onPostExecute; the message
            // carries no data, so the handler reads the shared result field.
            handler.sendEmptyMessage(0);
            return null;
        }
    }
    /**
     * Sends the read-state change for the single message ID passed as its parameter; the service's
     * response is discarded.
     */
    class MyAsyncTask1 extends AsyncTask<String,Void,Void>{

        @Override
        protected Void doInBackground(String... params) {
            SharedPreferences sp= getSharedPreferences("LoginInfo",MODE_PRIVATE);
            AccessInterface.ChangeReadState(sp.getString("PhoneNo",""),params[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
