/*
 * Lets the user enter text and pick up to three gallery pictures, then uploads them on a
 * background thread and reports the server's answer. Picked images go into list, which the grid
 * adapter shows. Submitting disables the button and runs MyAsyncTask, which calls send with the
 * stored phone number, keeps the reply in result and signals handler. handler enables the button
 * again, shows the reply's message, and calls back only when its Code is "1". ready, send and back
 * are overridable hooks, so a subclass can reuse the page for another form.
 */
package com.obnorio.hanetong.activity.estate_activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.Picture;
import com.obnorio.hanetong.controller.PicGridAdapter;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小区论坛发表图片：文字加最多3张相册里的图片。发表后（或取消）回到小区论坛，它在打开本页时已关闭。
 * SubmitRepairsActivity 用同一页面提交报修。
 */
public class PublishPictureActivity extends AppCompatActivity {
    /** 用来标识请求gallery的activity */
    static final int PHOTO_PICKED_WITH_DATA = 3021;
    EditText content;
    GridView gridView;
    PicGridAdapter adapter;
    /**
     * Pictures picked so far. The grid adapter and send both use this list, and onActivityResult
     * appends to it.
     */
    List<Picture> list = new ArrayList<Picture>();
    /**
     * Raw reply, written by MyAsyncTask on its background thread and read by handler after message
     * 0 arrives.
     */
    String result = "";

    /**
     * Bound to the looper of the thread that constructs the activity. It expects a JSON reply with
     * a code object holding Code and Message; a reply that fails to parse or lacks those keys
     * shows the network error toast and keeps the page open.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && result != null) {
                findViewById(R.id.publishpicture_submit).setEnabled(true);
                try {
                    JSONObject jsoncode = new JSONObject(result).getJSONObject("code");
                    Toast.makeText(getApplicationContext(), jsoncode.getString("Message"), Toast.LENGTH_SHORT).show();
                    // Only Code "1" counts as success. Any other code shows the server's message
                    // and leaves the form for another try.
                    if (jsoncode.getString("Code").equals("1")) {
                        back();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "网络异常,提交失败!", Toast.LENGTH_SHORT).show();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_publish_picture);
        findViewById(R.id.publishpicture_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        content = (EditText) findViewById(R.id.publishpicture_content);
        gridView = (GridView) findViewById(R.id.publishpicture_grid);
        adapter = new PicGridAdapter(this, list);
        gridView.setAdapter(adapter);
        // The last cell adds a picture, until there are 3.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With two pictures, positions 0 and 1 are pictures, and a tap on position 2 opens
                // the picker. Once list holds 3, no tap opens it.
                if (position == list.size() && list.size() < 3) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // The picked image comes back in onActivityResult under this request code.
                    startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                }
            }
        });
        findViewById(R.id.publishpicture_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ready()) {
                    // The button stays disabled while an upload runs, which blocks a second
                    // submit; handler enables it again.
                    v.setEnabled(false);
                    // The trimmed text reaches doInBackground as params[0].
                    new MyAsyncTask().execute(content.getText().toString().trim());
                }
            }
        });
    }

    /** 能否提交 */
    protected boolean ready() {
        // Whitespace-only text counts as empty.
        if (content.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** 上传，返回服务器的回复 */
    protected String send(String PhoneNo, String text) {
        // Called from MyAsyncTask's background thread, so it may block on the network.
        return AccessInterface.AddPhotograph(PhoneNo, text, list);
    }

    /** 离开本页 */
    protected void back() {
        // Cancel, the back key and a successful submit all leave the page through here.
        startActivity(new Intent(this, VillageForumActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key goes through back() rather than a plain finish, so a subclass decides where
        // it leads.
        back();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, adds nothing.
        if (requestCode == PHOTO_PICKED_WITH_DATA && resultCode == RESULT_OK && data != null) {
            String path = path(data.getData());
            // A URI that resolves to no path is dropped without a message.
            if (path != null) {
                list.add(new Picture(path));
                adapter.notifyDataSetChanged();
            }
        }
    }

    /** 相册返回的图片的文件路径 */
    private String path(Uri uri) {
        // A file URI already carries the path. Other URIs, such as content URIs, are looked up in
        // the media store's DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only one column is requested, so index 0 of the row is DATA.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    class MyAsyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // Phone number saved at login, or "" if none is stored.
            SharedPreferences sharedPreferences = getSharedPreferences("LoginInfo", MODE_PRIVATE);
            result = send(sharedPreferences.getString("PhoneNo", ""), params[0]);
            // Message 0 hands the reply to handler on its own thread.
            handler.sendEmptyMessage(0);
            return null;
        }
    }
}
