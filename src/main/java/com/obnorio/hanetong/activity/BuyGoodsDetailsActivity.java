/*
 * Shows a goods detail page as a vertical run of images. onCreate reads comma-separated image
 * paths from the "ImgList" extra; init must run before getImgUrl, because it finds the container
 * and creates the BitmapUtils loader that getImgUrl uses for each path.
 */
package com.obnorio.hanetong.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnorio.hanetong.R;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BuyGoodsDetailsActivity extends ActionBarActivity{
	LinearLayout llayout;
	BitmapUtils bitmapUtils;
	String ImgList;
	String[] imgs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();  
		setContentView(R.layout.activity_buy_goods_details);
		findViewById(R.id.buygoodsdetails_finish).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImgList=getIntent().getStringExtra("ImgList");
		init();
		getImgUrl();
	}
	private void getImgUrl(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd"); 
 	    String date=sdf.format(new Date());
		// The extra must be present, because split is called on it directly. An empty string still
		// yields one entry.
		imgs=ImgList.split(",");
		for (int i = 0; i < imgs.length; i++) {
			// The "yyyy-MM-dd" date with its dashes removed gives an eight-digit day stamp, so
			// each image URL's v parameter changes once per day. For example, a path "/p/1.jpg"
			// ends with "?v=" and eight digits.
			imgs[i]="http://203.0.113.10:8052"+imgs[i]+"?v="+date.replace("-", "");
			ImageView imageView=new ImageView(this);
			// Full width, wrap-content height and FIT_XY stretch each image to the row width, and
			// images are stacked in list order.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			bitmapUtils.display(imageView, imgs[i]);
			llayout.addView(imageView);
		}
	}
	private void init(){
		llayout=(LinearLayout)findViewById(R.id.buygoodsdetails_llayout);
		bitmapUtils=new BitmapUtils(getApplicationContext());
	}
	
}
