/*
 * Shows one property staff member's profile, passed in as the Eboy extra, above a pull-to-refresh
 * list of comments about them. The header is filled once in onCreate. Comments come ten per page
 * from a background task that stores the response in the shared result string and posts message 0
 * to the handler, which parses it on the main thread and appends rows, or replaces them for page
 * 1. The add-comment button opens the comment screen, and onRestart clears the list and reloads
 * page 1 on return, so a new comment can appear.
 */
package com.obnorio.hanetong.activity.estate_activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.CommentofEboy;
import com.obnorio.hanetong.bean.EstateBoy;
import com.obnorio.hanetong.controller.TimeHepler;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstateboyActivity extends AppCompatActivity {
    ImageView icon;

    /**
     * Copied from the Eboy extra in onCreate before any fetch starts; every comment request is
     * made for this ID.
     */
    String ManagerID;
    PullToRefreshListView listView;
    MylistAdapter adapter;
    int page=1;
    TextView eboyname_tv;
    TextView commentNo_tv;
    TextView eboyNo_tv;
    TextView employmentyear_tv;
    RatingBar ratingbar;
    TextView WorkPerformance_tv;
    ImageButton addComment_ib;
    EstateBoy estateBoy;
    BitmapUtils bitmapUtils;
    List<CommentofEboy> list= new ArrayList<>();
    String result="";
    /**
     * Created on the UI thread during construction, so handleMessage runs where the list and
     * adapter can be changed.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // A null result skips parsing and the onRefreshComplete call below and falls
                    // straight through to default.
                    if(result!=null){
                        if(list.size()!=0&&page==1){
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject jsoncode = jsonObject.getJSONObject("code");
                            // Here the data array is read only after Code equals "1"; any other
                            // code shows the server Message, ends the refresh and breaks, skipping
                            // super.handleMessage.
                            if(jsoncode.getString("Code").equals("1")){
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    CommentofEboy comment = new CommentofEboy();
                                    comment.parserJSON(jsonObject1);
                                    list.add(comment);
                                }
                                adapter.notifyDataSetChanged();
                            }else{
                                //不成功的提示
                                Toast.makeText(getApplicationContext(),jsoncode.getString("Message"),Toast.LENGTH_SHORT).show();
                                listView.onRefreshComplete();
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after a successful parse or after a logged JSONException, so the
                        // pull indicator is released in both cases.
                        listView.onRefreshComplete();
                    }
                // Case 0 falls through into default without a break, so super.handleMessage also
                // runs after a normal pass.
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
        setContentView(R.layout.activity_estateboy);
        // onCreate requires the Eboy extra; if it is absent, getSerializableExtra returns null and
        // the next line throws.
        estateBoy = (EstateBoy) getIntent().getSerializableExtra("Eboy");
        ManagerID=estateBoy.getManagerID();
        // init must run before the header is filled, because it looks up every view and creates
        // the BitmapUtils used by both the header and the rows.
        init();
        findViewById(R.id.esateboy_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置数据
        eboyname_tv.setText(estateBoy.getName());
        // The count is shown with its label appended; for example, 12 becomes "12评论数".
        commentNo_tv.setText(estateBoy.getCNumber()+"评论数");
        eboyNo_tv.setText(estateBoy.getNo());
        employmentyear_tv.setText(estateBoy.getEmploymentYear());
        // Rate arrives as text and must parse as a float; for example, "4.5" fills four and a half
        // stars, and non-numeric text throws NumberFormatException.
        ratingbar.setRating(Float.parseFloat(estateBoy.getRate()));
        WorkPerformance_tv.setText(estateBoy.getWorkPerformance());
        // An empty head-icon path shows the bundled default picture; otherwise the path is
        // appended to the server base and loaded asynchronously by BitmapUtils.
        if(!estateBoy.getHeadIcon().equals("")){
            bitmapUtils.display(icon,"http://203.0.113.10:8052"+estateBoy.getHeadIcon());
        }else {
            icon.setImageResource(R.drawable.head_pic);
        }

        addComment_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EstateboyActivity.this,EBoyCommentActivity.class);
                intent.putExtra("Eboy",estateBoy);
                startActivity(intent);
            }
        });
        // The first comment page loads after the header is set; later pages come from the pull
        // listeners registered in init.
        new MyAsyncTask().execute();
    }

    private void init() {
        bitmapUtils = new BitmapUtils(getApplicationContext());
        icon = (ImageView) findViewById(R.id.eboy_icon);
        listView = (PullToRefreshListView) findViewById(R.id.eboy_listview);
        eboyname_tv = (TextView) findViewById(R.id.eboy_name);
        commentNo_tv = (TextView) findViewById(R.id.eboy_commentNo);
        eboyNo_tv = (TextView) findViewById(R.id.eboy_No);
        employmentyear_tv = (TextView) findViewById(R.id.eboy_EmploymentYear);
        ratingbar = (RatingBar) findViewById(R.id.eboy_gradeRatingbar);
        WorkPerformance_tv = (TextView) findViewById(R.id.eboy_WorkPerformance);
        addComment_ib= (ImageButton) findViewById(R.id.eboy_addcomment);

        adapter = new MylistAdapter();
        listView.setAdapter(adapter);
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
    /**
     * Reloads from page 1 whenever the screen comes back to the foreground, including the return
     * from the comment screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        list.clear();
        adapter.notifyDataSetChanged();
        page=1;
        new MyAsyncTask().execute();
    }

    class MylistAdapter extends BaseAdapter {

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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if(viewHolder==null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_commentofeboy,parent,false);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.itemcommentofeboy_icon);
                viewHolder.time = (TextView) convertView.findViewById(R.id.itemcommentofeboy_time);
                viewHolder.name = (TextView) convertView.findViewById(R.id.itemcommentofeboy_name);
                viewHolder.content = (TextView) convertView.findViewById(R.id.itemcommentofeboy_content);
                viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.itemcommentofeboy_rating);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each row's avatar path is joined to the same server base that the header icon uses.
            bitmapUtils.display(viewHolder.icon,"http://203.0.113.10:8052"+list.get(position).getHeadPortrait());
            // CreateTime is passed with the pattern yyyy/MM/dd HH:mm:ss to TimeHepler, and
            // whatever string it returns is shown unchanged.
            String time= TimeHepler.formatDisplayTime(list.get(position).getCreateTime(),"yyyy/MM/dd HH:mm:ss");
            viewHolder.time.setText(time);
            viewHolder.content.setText(list.get(position).getContent());
            // The nickname is trimmed before display, so leading or trailing spaces from the
            // server do not shift the text.
            viewHolder.name.setText(list.get(position).getNickName().trim());
            // Each comment's rate is parsed the same way as the header's, so it must be numeric
            // text.
            viewHolder.ratingBar.setRating(Float.parseFloat(list.get(position).getRate()));

            return convertView;
        }
        class ViewHolder{
            ImageView icon;
            TextView time;
            TextView name;
            TextView content;
            RatingBar ratingBar;
        }
    }
    /**
     * Requests the current page with a size of 10 for ManagerID; the response is stored on the
     * background thread and read by the handler after message 0.
     */
    class MyAsyncTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... params) {
            result= AccessInterface.GetManagerCommentInfo(ManagerID, page+"", "10");
            handler.sendEmptyMessage(0);
            return null;
        }
    }
}
