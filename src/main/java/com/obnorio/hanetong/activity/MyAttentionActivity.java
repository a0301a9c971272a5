/*
 * Shows the shops the logged-in user follows and lets the user stop following one. MyAsync calls
 * the web service on a worker thread, stores the raw reply in the shared result field, then posts
 * a message to handler. The handler parses that reply on the main thread, refills or trims
 * MyAttentionInfos, and switches between the list, the loading panel and the empty image. Each
 * row's button opens a confirm dialog that starts a cancel task. Opening a shop from a row sets
 * flag, and onResume then reloads the list when CardetailsActivity.CancleAttention is also set.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.controller.MarqueeText;
import com.obnorio.hanetong.controller.MyAttentionInfo;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAttentionActivity extends Activity {
    private ListView listView;
    private MyAttentionAdapter adapter;
    private ImageView NoAttention;
    /**
     * This is the same list object the adapter holds, so the handler changes it in place and calls
     * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
     */
    private List<MyAttentionInfo> MyAttentionInfos = new ArrayList<MyAttentionInfo>();
    private String PhoneNo;
    /**
     * Last raw service reply, written by MyAsync.doInBackground just before it posts a message and
     * read by handler; list loads and cancels share it.
     */
    private String result = "";
    private LinearLayout progress;
    /**
     * Entry that the most recent cancel task targeted; handler case 1 removes it from the list on
     * success.
     */
    private MyAttentionInfo DeleteMyAttentionInfo;
    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views; what 0 is a list load and what 1 is a cancel result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // Clearing first makes a reload replace the list rather than append to it;
                        // if parsing throws after this, the list is left empty or partly filled
                        // while listView is hidden.
                        MyAttentionInfos.clear();
                        JSONObject jsonObject = new JSONObject(result);
                        // The "code" member is itself a JSON string that is parsed a second time,
                        // and its "Code" integer must be above 0 for success, e.g.
                        // {"code":"{\"Code\":1}","data":[...]}.
                        JSONObject job = new JSONObject(jsonObject.getString("code"));
                        if (job.getInt("Code") > 0) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MyAttentionInfo tempmyAttentionInfo = new MyAttentionInfo();
                                tempmyAttentionInfo.setID(jsonArray.getJSONObject(i).getString("ShopID"));
                                tempmyAttentionInfo.setRating(jsonArray.getJSONObject(i).getString("TotalPoints"));
                                // Display name is brand name and alias joined with no separator.
                                tempmyAttentionInfo.setShopName(jsonArray.getJSONObject(i).getString("ShopBrandName") + jsonArray.getJSONObject(i).getString("Alias"));
                                tempmyAttentionInfo.setShopAddress(jsonArray.getJSONObject(i).getString("Address"));
                                // The server sends a relative image path, so it is prefixed with
                                // the service host to give BitmapUtils a full URL.
                                tempmyAttentionInfo.setShopImageUrl("http://203.0.113.10:8006" + jsonArray.getJSONObject(i).getString("ImagePath"));
                                MyAttentionInfos.add(tempmyAttentionInfo);
                            }
                            adapter.notifyDataSetChanged();
                            NoAttention.setVisibility(View.GONE);
                            progress.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);

                        } else {
                            // A Code of 0 or below is shown the same as having no followed shops.
                            NoAttention.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);

                        }
                    } catch (Exception e) {
                        // Any failure here, such as a null or malformed reply or a missing key,
                        // shows the empty image and a network-unavailable toast.
                        NoAttention.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        System.out.println("MyAttention 异常:" + e.toString());
                        Toast.makeText(MyAttentionActivity.this, R.string.Net_Unavailable, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject job = new JSONObject(jsonObject.getString("code"));
                        Toast.makeText(MyAttentionActivity.this, "取消关注成功!", Toast.LENGTH_LONG).show();
                        if (job.getInt("Code") > 0) {
                            // The entry is removed only when the service reports Code above 0.
                            MyAttentionInfos.remove(DeleteMyAttentionInfo);
                        }
                        // Once the last entry is gone the empty image is shown, but listView is
                        // left visible.
                        if (MyAttentionInfos.size() <= 0) {
                            NoAttention.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Toast.makeText(MyAttentionActivity.this, R.string.Net_Unavailable, Toast.LENGTH_LONG).show();
                    }
                    // Runs whether or not parsing succeeded, so the rows always match the list.
                    adapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        NoAttention = (ImageView) findViewById(R.id.NoAttention);
        listView = (ListView) findViewById(R.id.MyAttention_ListView);
        progress = (LinearLayout) findViewById(R.id.myattention_loading);
        SharedPreferences sharedPreferences = getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
        // Falls back to an empty string when no login is stored, and that value is still sent to
        // the service.
        PhoneNo = sharedPreferences.getString("PhoneNo", "");
        // The task's message is handled only after onCreate returns, because handler runs on this
        // same thread, so the adapter is attached before case 0 runs.
        adapter = new MyAttentionAdapter(MyAttentionInfos,MyAttentionActivity.this);
        new MyAsync(PhoneNo).execute();
        listView.setAdapter(adapter);
        myattention_back=(ImageButton)findViewById(R.id.myattention_back);
        myattention_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Set when a row opens CardetailsActivity; onResume needs it so the first resume after
     * onCreate does not start a second load.
     */
    private boolean flag=false;
    @Override
    protected void onResume() {
        super.onResume();
        if(CardetailsActivity.CancleAttention&&flag) {
            SharedPreferences sharedPreferences = getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
            PhoneNo = sharedPreferences.getString("PhoneNo", "");
            new MyAsync(PhoneNo).execute();
        }

    }
    private ImageButton myattention_back;
    /**
     * Binds MyAttentionInfo entries to row views and wires each row's image and button to the
     * entry bound at that moment.
     */
    public class MyAttentionAdapter extends BaseAdapter {
        private List<MyAttentionInfo> lists;
        private Context context;
        private BitmapUtils bitmapUtils;

        public MyAttentionAdapter(List<MyAttentionInfo> lists, Context context) {
            this.lists = lists;
            this.context = context;
            // BitmapUtils loads the shop images asynchronously into the row ImageViews.
            this.bitmapUtils=new BitmapUtils(context);
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int i) {
            return lists.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Recycled rows reuse the ViewHolder kept in the view tag; both click listeners are
            // set again on every bind so a reused row acts on its current entry.
            ViewHolder viewHolder=null;
            if (view == null) {
                viewHolder=new ViewHolder();
                view = (LayoutInflater.from(context)).inflate(R.layout.item_myattention_info, viewGroup, false);
                viewHolder.ImageUrl=(ImageView)view.findViewById(R.id.ImageUrl);
                viewHolder.ShopName=(MarqueeText)view.findViewById(R.id.ShopName);
                viewHolder.ShopAddress=(MarqueeText)view.findViewById(R.id.ShopAddress);
                viewHolder.ratingBar=(RatingBar)view.findViewById(R.id.ShopGrade);
                viewHolder.ratingButton=(ImageButton)view.findViewById(R.id.RatingButton);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            bitmapUtils.display(viewHolder.ImageUrl, lists.get(i).getShopImageUrl());
            viewHolder.ShopName.setText(lists.get(i).getShopName());
            viewHolder.ShopName.startScroll();
            viewHolder.ShopAddress.setText(lists.get(i).getShopAddress());
            viewHolder.ShopAddress.startScroll();
            // The rating string is parsed with Float.valueOf, so a non-numeric value throws
            // NumberFormatException while the row is being bound.
            viewHolder.ratingBar.setRating(Float.valueOf(lists.get(i).getRating()));
            final String ShopID=lists.get(i).getID();
            final String ShopName=lists.get(i).getShopName();
            viewHolder.ImageUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(MyAttentionActivity.this,CardetailsActivity.class);
                intent.putExtra("ShopID", ShopID);
                intent.putExtra("ShopName", ShopName);
                // Set before leaving so that onResume, on return, can reload the list.
                flag=true;
                startActivity(intent);
                }
            });
            // Captures the entry object rather than the index, so the cancel acts on this shop
            // even if the list has changed by the time the user confirms.
            final MyAttentionInfo finalMyAttentionInfo = lists.get(i);
            viewHolder.ratingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView title = new TextView(MyAttentionActivity.this);
                    title.setText("是否取消关注?");
                    title.setPadding(0, 60, 0, 60);
                    title.setTextColor(Color.BLACK);
                    title.setGravity(Gravity.CENTER);
                    final Dialog dialog = new AlertDialog.Builder(MyAttentionActivity.this).setCustomTitle(title).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Uses the PhoneNo field as it is at confirmation time.
                                    new MyAsync("1", finalMyAttentionInfo, PhoneNo).execute();
                                }

                            }
                    ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                            .create();
                    dialog.show();
                }
            });
            return view;
        }
        class ViewHolder{
            private ImageView ImageUrl;
            private MarqueeText ShopName;
            private MarqueeText ShopAddress;
            private RatingBar ratingBar;
            private ImageButton  ratingButton;
        }
    }

    /**
     * Runs a service call in one of two modes chosen by Type: "0" (the default) fetches the list
     * and "1" cancels one follow. Any other Type sends no message.
     */
    class MyAsync extends AsyncTask<Void, Void, String> {
        private String Phone;
        private String Type = "0";
        private MyAttentionInfo myAttentionInfo;

        public MyAsync(String Phone) {
            this.Phone = Phone;
        }

        public MyAsync(String Type, MyAttentionInfo myAttentionInfo, String phoneNo) {
            this.Type = Type;
            this.myAttentionInfo = myAttentionInfo;
            this.Phone = phoneNo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on the worker thread, and each AccessInterface call blocks until its reply
            // arrives.
            if (Type.equals("0")) {
                result = AccessInterface.GetMyCollectionList(Phone);
                // result is assigned before the message is posted so the handler reads this reply;
                // the empty string returned below is not used.
                handler.sendEmptyMessage(0);

            } else if (Type.equals("1")) {
                result = AccessInterface.CancelEnshrine(Phone, myAttentionInfo.getID());
                // Recorded before posting message 1 because handler case 1 reads it to know which
                // entry to remove.
                DeleteMyAttentionInfo = myAttentionInfo;
                handler.sendEmptyMessage(1);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
