/*
 * Shows a single banner picture chosen by the "flag" string extra; for six category labels it also
 * puts that label in the title.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnorio.hanetong.R;

public class BannerDetail extends Activity {
    private ImageView Banner_Image;
    private TextView title_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_detail);

        // The extra must be present, because each branch calls equals on it. A value that matches
        // no branch leaves the image and title as the layout sets them.
        String flag = getIntent().getStringExtra("flag");
        Banner_Image = (ImageView)findViewById(R.id.Banner_Image);
        title_content = (TextView)findViewById(R.id.title_content);

        // "true" and "false" only choose between two activity pictures and leave the title
        // unchanged.
        if (flag.equals("true")){
            Banner_Image.setBackgroundResource(R.drawable.activity_pic1);
        }
        else if (flag.equals("false")){
            Banner_Image.setBackgroundResource(R.drawable.activity_pic);
        }
        else if (flag.equals("周边商家")){
            title_content.setText(flag);
            Banner_Image.setBackgroundResource(R.drawable.market_privilege_pic);
        }else if (flag.equals("周边优惠")){
            title_content.setText(flag);
            Banner_Image.setBackgroundResource(R.drawable.market_privilege_pic);

        }else if (flag.equals("房屋租售")){
            title_content.setText(flag);
            Banner_Image.setBackgroundResource(R.drawable.house_ic);

        }else if (flag.equals("社区服务")){
            title_content.setText(flag);
            Banner_Image.setBackgroundResource(R.drawable.car_pic);

        }else if (flag.equals("市政大厅")){
            title_content.setText(flag);
            Banner_Image.setBackgroundResource(R.drawable.market_privilege_pic);

        }else if (flag.equals("城市服务")){
            title_content.setText(flag);
            Banner_Image.setBackgroundResource(R.drawable.market_privilege_pic);

        }
    }

    /**
     * Only the view with id bannerdetail_finish closes the screen.
     */
    public void bannerdetail_finish(View view){
        switch (view.getId()){
            case R.id.bannerdetail_finish:
                finish();
                break;
        }
    }
}
