/*
 * Shows a single image, loaded by xUtils BitmapUtils from the "imgUrl" extra into a full-screen
 * ImageView. Tapping the image closes the activity.
 */
package com.obnorio.hanetong.activity.estate_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.obnorio.hanetong.R;
import com.lidroid.xutils.BitmapUtils;

public class ShowPicActivity extends AppCompatActivity {
    ImageView iv;
    BitmapUtils bitmapUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showpic);
        getSupportActionBar().hide();
        iv=(ImageView)findViewById(R.id.showpic_iv);
        Intent intent = getIntent();
        String imgUrl = intent.getStringExtra("imgUrl");
        // Uses the application context so the loader does not hold a reference to this activity.
        bitmapUtils = new BitmapUtils(getApplicationContext());
        bitmapUtils.display(iv, imgUrl);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
