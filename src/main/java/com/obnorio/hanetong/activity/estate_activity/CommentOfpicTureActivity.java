/*
 * Shows one forum post with its images and a paged list of its comments, and lets the user add a
 * comment. MyAsyncTask fetches page number page, ten comments at a time, into result; AddAsyncTask
 * posts a comment and keeps the reply in added. Each task then signals the handler, which parses
 * the reply on the main thread. Pulling down resets page to 1 and replaces the list, while pulling
 * up increments page and appends. A successful post resets to page 1 and reloads.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.CommentOfForum;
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
 * 论坛帖子详情："Forum" 为帖子，下面是它的评论（每页10条），底部可发表评论。
 */
public class CommentOfpicTureActivity extends AppCompatActivity {
    /**
     * The post passed in as "Forum". Its PhotographID ties both the comment fetch and any new
     * comment to this post.
     */
    Forum forum;
    BitmapUtils bitmapUtils;
    PullToRefreshListView listView;
    MyListAdapter adapter;
    List<CommentOfForum> list = new ArrayList<CommentOfForum>();
    EditText content;
    /**
     * Page number for the next fetch, starting at 1. MyAsyncTask reads it when it runs.
     */
    int page = 1;
    String result = "", added = "";

    /** what 0: a page of comments is in result; what 1: the reply to a new comment is in added. */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The list is cleared before parsing, so a page-1 reply that fails to parse
                    // leaves the list empty.
                    if (page == 1) {
                        list.clear();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject jsoncode = jsonObject.getJSONObject("code");
                        if (jsoncode.getString("Code").equals("1")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // An empty page after the first means the end was reached. The user is
                            // told, and list stays unchanged.
                            if (jsonArray.length() == 0 && page > 1) {
                                Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT).show();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CommentOfForum comment = new CommentOfForum();
                                comment.parserJSON(jsonArray.getJSONObject(i));
                                list.add(comment);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), jsoncode.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Called whatever the outcome, so the pull indicator always stops, including
                    // after the first load from onCreate.
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    break;
                case 1:
                    try {
                        JSONObject jsoncode = new JSONObject(added).getJSONObject("code");
                        // The server's message is shown for success and failure alike.
                        Toast.makeText(getApplicationContext(), jsoncode.getString("Message"), Toast.LENGTH_SHORT).show();
                        if (jsoncode.getString("Code").equals("1")) {
                            content.setText("");
                            // Going back to page 1 makes the reload replace the whole list instead
                            // of appending to it.
                            page = 1;
                            new MyAsyncTask().execute();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), "网络异常,评论失败!", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_comment_of_picture);
        forum = (Forum) getIntent().getSerializableExtra("Forum");
        // A single BitmapUtils serves the post's avatar, its photos and every comment avatar.
        bitmapUtils = new BitmapUtils(getApplicationContext());
        findViewById(R.id.commentofpic_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showForum();

        content = (EditText) findViewById(R.id.commentofpic_content);
        findViewById(R.id.commentofpic_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is only whitespace counts as empty; the trimmed text is what gets
                // sent.
                if (content.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                } else {
                    new AddAsyncTask().execute(content.getText().toString().trim());
                }
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.commentofpic_listview);
        adapter = new MyListAdapter();
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull down restarts from page 1, whose reply replaces the list.
                page = 1;
                new MyAsyncTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull up asks for the next page; its reply is appended because page is no longer
                // 1.
                page++;
                new MyAsyncTask().execute();
            }
        });
        // The first load fetches page 1, and its reply arrives as what 0.
        new MyAsyncTask().execute();
    }

    /** 帖子：头像、昵称、时间、内容和图片（点击看大图） */
    private void showForum() {
        ((TextView) findViewById(R.id.commentofpic_name)).setText(forum.getNickName().trim());
        ((TextView) findViewById(R.id.commentofpic_time)).setText(TimeHepler.formatDisplayTime(forum.getCreateTime(), "yyyy/MM/dd HH:mm:ss"));
        ((TextView) findViewById(R.id.commentofpic_text)).setText(forum.getContent());
        bitmapUtils.display(findViewById(R.id.commentofpic_icon), avatar(forum.getHeadPortrait()));
        LinearLayout imgs = (LinearLayout) findViewById(R.id.commentofpic_imgs);
        // Photos holds a ";"-separated list of server paths. The empty-string check gives no
        // photos, where splitting "" would give one empty path.
        String[] photos = forum.getPhotos().equals("") ? new String[0] : forum.getPhotos().split(";");
        // Photos fill the layout's ImageView slots in order. With "/a.jpg;/b.jpg" and three slots,
        // slots 0 and 1 show those images and slot 2 is hidden. Photos beyond the number of slots
        // are not shown.
        for (int i = 0; i < imgs.getChildCount(); i++) {
            ImageView imageView = (ImageView) imgs.getChildAt(i);
            if (i >= photos.length) {
                imageView.setVisibility(View.GONE);
                continue;
            }
            // The path is appended to the server root. url is final, so each click listener opens
            // its own picture in ShowPicActivity.
            final String url = "http://203.0.113.10:8006" + photos[i];
            bitmapUtils.display(imageView, url);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CommentOfpicTureActivity.this, ShowPicActivity.class);
                    intent.putExtra("imgUrl", url);
                    startActivity(intent);
                }
            });
        }
    }

    /** 头像地址，按天刷新缓存，同 VillageForumActivity */
    private String avatar(String id) {
        // The date is formatted in the device's default time zone, so the daily change follows
        // local midnight.
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return "http://203.0.113.10:8006/Validate/GetImg/" + id + "?v=" + date;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; every text field below is set again, so no text
            // from an earlier comment stays.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_commentofforum, parent, false);
            }
            CommentOfForum comment = list.get(position);
            ((TextView) convertView.findViewById(R.id.itemcommentofforum_name)).setText(comment.getNickName().trim());
            ((TextView) convertView.findViewById(R.id.itemcommentofforum_content)).setText(comment.getContent());
            ((TextView) convertView.findViewById(R.id.itemcommentofforum_time)).setText(TimeHepler.formatDisplayTime(comment.getCreateTime(), "yyyy/MM/dd HH:mm:ss"));
            bitmapUtils.display(convertView.findViewById(R.id.itemcommentofforum_icon), avatar(comment.getHeadPortrait()));
            return convertView;
        }
    }

    class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The post's PhotographID selects the comments; the page number and the page size 10
            // are sent as strings.
            result = AccessInterface.GetPropertyCommentInfo(forum.getPhotographID(), page + "", "10");
            handler.sendEmptyMessage(0);
            return null;
        }
    }

    class AddAsyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            SharedPreferences sharedPreferences = getSharedPreferences("LoginInfo", MODE_PRIVATE);
            // The comment is posted as the user under "PhoneNo" from LoginInfo, on this post's
            // PhotographID, with the trimmed text passed in from the click.
            added = AccessInterface.AddComment(sharedPreferences.getString("PhoneNo", ""), forum.getPhotographID(), params[0]);
            handler.sendEmptyMessage(1);
            return null;
        }
    }
}
