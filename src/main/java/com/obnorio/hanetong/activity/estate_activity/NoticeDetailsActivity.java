/*
 * Shows one notice in detail, using the "type" extra to choose how to read the "Notice" extra. For
 * the "我的消息" label it is read as a MyNotice, and for the "小区公告" label as a PropertyNoticeInfo.
 * Both give a title, creation time and content. For any other type label, only the label is shown.
 */
package com.obnorio.hanetong.activity.estate_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.MyNotice;
import com.obnorio.hanetong.bean.PropertyNoticeInfo;

public class NoticeDetailsActivity extends AppCompatActivity {
        TextView type,title,time,content;//通知消息类型与内容
    PropertyNoticeInfo info;//小区公告
    MyNotice notice;//我的消息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_details);
        findViewById(R.id.noticedetails_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeDetailsActivity.this.finish();
            }
        });
        getSupportActionBar().hide();
        Intent intent = getIntent();
        // init() must run before the setText calls, because it assigns the TextViews they use.
        init();
        type.setText(intent.getStringExtra("type"));
        if(intent.getStringExtra("type").equals("我的消息")){
            notice=(MyNotice)intent.getSerializableExtra("Notice");
            title.setText(notice.getTitle());
            time.setText(notice.getCreateTime());
            content.setText(notice.getContent());
        }else if(intent.getStringExtra("type").equals("小区公告")){

            info=(PropertyNoticeInfo)intent.getSerializableExtra("Notice");
            title.setText(info.getTitle());
            time.setText(info.getCreateTime());
            content.setText(info.getContent());
        }

    }


    private void init() {
        type=(TextView)findViewById(R.id.noticedetails_type);
        title=(TextView)findViewById(R.id.noticedetails_title);
        time=(TextView)findViewById(R.id.noticedetails_time);
        content=(TextView)findViewById(R.id.noticedetails_content);
        // Makes long notice text scroll inside its TextView.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());


    }
}
