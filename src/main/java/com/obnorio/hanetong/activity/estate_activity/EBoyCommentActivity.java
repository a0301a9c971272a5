/*
 * Lets the user rate a property manager and write a comment, then sends both in the background.
 * The submit button checks the input, and MyAsyncTask posts it and keeps the reply in result. The
 * handler then shows the server's message and closes the screen on success.
 */
package com.obnorio.hanetong.activity.estate_activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.EstateBoy;
import com.obnorio.hanetong.web_service.AccessInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价物业管家："Eboy" 为被评价的管家。提交后显示服务器的提示，成功则关闭，EstateboyActivity 随后重新加载评论。
 */
public class EBoyCommentActivity extends AppCompatActivity {
    EstateBoy estateBoy;
    RatingBar ratingBar;
    EditText content;
    String result = "";

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null reply is ignored. A reply that is not JSON with a "code" object shows the
            // network toast and keeps the screen open.
            if (msg.what == 0 && result != null) {
                try {
                    JSONObject jsoncode = new JSONObject(result).getJSONObject("code");
                    Toast.makeText(getApplicationContext(), jsoncode.getString("Message"), Toast.LENGTH_SHORT).show();
                    // Only Code "1" closes the screen. On any other code the input stays, so the
                    // user can change it and send again.
                    if (jsoncode.getString("Code").equals("1")) {
                        finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "网络异常,评价失败!", Toast.LENGTH_SHORT).show();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_eboy_comment);
        // The manager passed in as "Eboy". Its name heads the screen, and its ManagerID is sent
        // with the comment.
        estateBoy = (EstateBoy) getIntent().getSerializableExtra("Eboy");
        findViewById(R.id.eboycomment_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.eboycomment_name)).setText("评价 " + estateBoy.getName());
        ratingBar = (RatingBar) findViewById(R.id.eboycomment_rating);
        content = (EditText) findViewById(R.id.eboycomment_content);
        findViewById(R.id.eboycomment_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rating of 0 means no star was set, so submitting is refused until one is.
                if (ratingBar.getRating() == 0) {
                    Toast.makeText(getApplicationContext(), "请先评分", Toast.LENGTH_SHORT).show();
                } else if (content.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入评价内容", Toast.LENGTH_SHORT).show();
                } else {
                    // The rating is sent as a whole number in params[0], so a rating of 3.5 is
                    // sent as "3". The trimmed text goes in params[1].
                    new MyAsyncTask().execute((int) ratingBar.getRating() + "", content.getText().toString().trim());
                }
            }
        });
    }

    class MyAsyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            SharedPreferences sharedPreferences = getSharedPreferences("LoginInfo", MODE_PRIVATE);
            // In this call the text, params[1], is passed before the rating, params[0].
            result = AccessInterface.AddManagerComment(sharedPreferences.getString("PhoneNo", ""), estateBoy.getManagerID(), params[1], params[0]);
            handler.sendEmptyMessage(0);
            return null;
        }
    }
}
