/*
 * Shows a pull-to-refresh list of forum posts fetched from the server one page at a time, and lets
 * the user open a post, one of its pictures or the publish screen. onCreate wires the buttons and
 * starts the first load. Each load runs MyAsyncTask, which calls the web service off the main
 * thread, stores the raw reply in the shared result field and posts message 0 to handler. handler
 * parses that reply on the thread that created it, clears list when page is 1, appends the parsed
 * Forum items, and MyListAdapter then renders rows straight from list. page, result and list are
 * shared by these pieces, and page must be set before a task starts because the task reads it when
 * it runs.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.Forum;
import com.obnorio.hanetong.controller.TimeHepler;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小区论坛
 */
public class VillageForumActivity extends AppCompatActivity {
    /**
     * 当前条目的图片集
     */
    String ImgList;
    /**
     * 返回按钮
     */
    ImageButton finish;
    /**
     * 发表评论按钮
     */
    ImageButton addComment;
    /**
     * 没有内容
     */
    RelativeLayout nocontent;
    /**
     * 图片加载
     */
    BitmapUtils bitmapUtils;
    /**
     * 论坛列表
     */
    PullToRefreshListView listView;
    /**
     * 数据源集合
     */
    List<Forum> list = new ArrayList<Forum>();
    /**
     * 当前页数
     */
    int page = 1;
    /**
     * adapter
     */
    MyListAdapter adapter;
    /**
     * 返回结果
     */
    String result = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_village_forum);
        // init must run before the listeners below because it is what assigns finish and
        // addComment; setting listeners first would dereference null fields.
        init();

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        addComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VillageForumActivity.this,PublishPictureActivity.class));
                // The forum screen is finished after the publish screen is launched, so it is not
                // left on the back stack behind it.
                finish();
            }
        });

        // The first load uses page's initial value 1, so handler treats it like a pull-down and
        // clears list before adding rows.
        new MyAsyncTask().execute();
    }

    /**
     * 初始化
     */
    private void init() {
        nocontent = (RelativeLayout) findViewById(R.id.villageforum_nocontent);
        bitmapUtils = new BitmapUtils(getApplicationContext());
        finish = (ImageButton)findViewById(R.id.villageforum_finish);
        addComment = (ImageButton) findViewById(R.id.villageforum_addcomment);
        listView = (PullToRefreshListView)findViewById(R.id.villageforum_listview);
        adapter =new MyListAdapter();
        listView.setAdapter(adapter);
        // Mode BOTH enables both gestures: pulling down reloads from page 1 and pulling up asks
        // for the next page, as the two callbacks below do.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Resetting page to 1 is what makes handler clear list first, so a pull-down
                // replaces the rows instead of appending to them.
                page = 1;
                new MyAsyncTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // page is bumped before the task starts; for example, with pages 1 and 2 shown, a
                // pull-up requests page 3 and handler appends its rows after the existing ones.
                page++;
                new MyAsyncTask().execute();
            }
        });
        listView.setEnabled(false);
        listView.onRefreshComplete();
    }

    /**
     * 访问网络线程
     */
    class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The phone number saved under "LoginInfo" is sent with the request; if none was ever
            // saved, an empty string is sent instead.
            SharedPreferences sharedPreferences = getSharedPreferences("LoginInfo",MODE_PRIVATE);
            // The reply is written to the shared result field rather than returned, so handler
            // reads whatever the most recent task stored there.
            result = AccessInterface.GetPropertyPhotographInfo(sharedPreferences.getString("PhoneNo",""),page+"","10"  );
            // Posting to handler moves parsing and all view updates back to the thread that
            // created handler, because views must not be touched from this background thread.
            handler.sendEmptyMessage(0);
            return null;
        }
    }

    /**
     * msg处理
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 数据加载返回
                case 0:
                    // A null reply skips the whole branch, so list, the empty view and the refresh
                    // state are all left as they were.
                    if (result != null) {

                        // Clearing happens only on page 1 and only after a non-null reply;
                        // notifying right away keeps the adapter's count in step with the emptied
                        // list.
                        if (list != null && page == 1) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // The empty view appears only when this reply has no rows and list is
                            // already empty, which means a page-1 load with no posts; on later
                            // pages list still holds earlier rows.
                            if (jsonArray.length() == 0 && list.size() == 0) {
                                nocontent.setVisibility(View.VISIBLE);
                            } else {
                                nocontent.setVisibility(View.GONE);
                            }
                            JSONObject jsoncode = jsonObject.getJSONObject("code");
                            // A Code of "1" counts as success; any other value shows the server's
                            // Message text and ends the refresh without adding rows.
                            if (jsoncode.getString("Code").equals("1")) {
                                // An empty data array on success means this page returned nothing,
                                // for example after pulling up past the last page, so the user is
                                // told everything is loaded.
                                if (jsonArray.length() == 0) {
                                    Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT).show();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    Forum forum = new Forum();
                                    forum.parserJSON(jsonObject1);
                                    list.add(forum);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getApplicationContext(), jsoncode.getString("Message"), Toast.LENGTH_SHORT).show();
                                listView.onRefreshComplete();
                                break;
                             }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        listView.onRefreshComplete();
                    }
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     *  MyListAdapter
     */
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
            // The position serves as the id, so ids change whenever a refresh shifts the rows.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

           ViewHolder viewHolder;
           // A recycled row already carries its ViewHolder as a tag, so the child lookups run once
           // per inflated row.
           if (convertView==null){
               viewHolder = new ViewHolder();
              convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_villageforum,parent,false);
               viewHolder.name = (TextView) convertView.findViewById(R.id.item_forum_name);
               viewHolder.time = (TextView) convertView.findViewById(R.id.item_forum_time);
               viewHolder.content =(TextView)convertView.findViewById(R.id.item_forum_content);
               viewHolder.commentNo = (TextView)convertView.findViewById(R.id.item_forum_commentNo);
               viewHolder.icon = (ImageView)convertView.findViewById(R.id.item_forum_icon);
               viewHolder.imgs =(LinearLayout) convertView.findViewById(R.id.item_forum_imgs);
              convertView.setTag(viewHolder);
           }else
           {
              viewHolder = (ViewHolder)convertView.getTag();
           }
           viewHolder.name.setText(list.get(position).getNickName().trim());
            String time = TimeHepler.formatDisplayTime(list.get(position).getCreateTime(),"yyyy/MM/dd HH:mm:ss");
            viewHolder.time.setText(time);
            // Long posts are cut to their first 100 characters plus "...", so a 150-character post
            // shows as 103 characters; a post of 100 characters or fewer is shown whole.
            if (list.get(position).getContent().length()>100){
                String  str = list.get(position).getContent().substring(0,100) + "...";
                viewHolder.content.setText(str);
            }else {
                viewHolder.content.setText(list.get(position).getContent());
            }
            viewHolder.commentNo.setText(list.get(position).getCNumber());
            // Listeners are set on every bind, not only on inflate, so a recycled row opens the
            // post at its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VillageForumActivity.this, CommentOfpicTureActivity.class);
                    intent.putExtra("Forum",list.get(position));
                    startActivity(intent);
                }
            });
            viewHolder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VillageForumActivity.this, CommentOfpicTureActivity.class);
                    intent.putExtra("Forum",list.get(position));
                    startActivity(intent);
                }
            });
            //加载图片
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Removing the dashes from the yyyy-MM-dd string gives an eight-digit yyyyMMdd value,
            // so the avatar URL stays the same all day and changes the next day.
            String date = sdf.format(new Date());
            bitmapUtils.display(viewHolder.icon, "http://203.0.113.10:8006/Validate/GetImg/" + list.get(position).getHeadPortrait() + "?v=" + date.replace("-", ""));

            //加载图片
            for (int i = 0; i < viewHolder.imgs.getChildCount(); i++) {
                ImageView imageView = (ImageView) viewHolder.imgs.getChildAt(i);
                imageView.setVisibility(View.GONE);
            }
             ImgList = list.get(position).getPhotos();
      final String[] imgs;
            // An empty photo string hides the whole picture strip; otherwise the string is split
            // on ";" and the i-th path fills the i-th child ImageView.
            if (list.get(position).getPhotos().equals("")) {
                viewHolder.imgs.setVisibility(View.GONE);
            } else {
                viewHolder.imgs.setVisibility(View.VISIBLE);
                imgs = ImgList.split(";");
                for (int i = 0; i < imgs.length; i++) {
                    // Each path is prefixed with the same server origin the avatar uses, so two
                    // paths joined by ";" become two full URLs shown in the first two slots.
                    imgs[i] = "http://203.0.113.10:8006" + imgs[i];
                    // j and imageView are final copies so that each click listener built in this
                    // loop keeps its own index and view.
                    final int j = i;
                    final ImageView imageView = (ImageView) viewHolder.imgs.getChildAt(i);
                    imageView.setVisibility(View.VISIBLE);
                    bitmapUtils.display(imageView, imgs[i]);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (imgs[j].equals("")){
                                imageView.setVisibility(View.GONE);
                            }else {
                                Intent intent = new Intent(VillageForumActivity.this, ShowPicActivity.class);
                                intent.putExtra("imgUrl", imgs[j]);
                                startActivity(intent);
                            }
                        }
                    });
                    bitmapUtils.display(imageView, imgs[i]);
                }
            }


            return convertView;
        }

        /**
         * Holds one row's six child views so that rebinding a recycled row needs no findViewById
         * calls.
         */
        class ViewHolder
       {
        /** 用户头像 */
        ImageView icon;
           /** 发布时间 */
        TextView time;
           /** 用户名 */
        TextView name;
           /** 内容 */
        TextView content;
           /** 评论数量 */
        TextView commentNo;
           /** 图片布局 */
        LinearLayout imgs;
       }
    }

}
