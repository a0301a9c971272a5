/*
 * Shows the three guide pictures as swipeable full-screen pages; tapping the enter button opens
 * the main screen and closes the guide. The page ImageViews are built once in onCreate, and the
 * adapter hands these same views to the ViewPager and takes them back out again.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * First-use guide: a few intro pages, then the main screen. AppStartActivity keeps the
 * "isFirstUse" and "isUpdata" preferences, so this screen only shows the pages.
 */
public class GuideActivity extends Activity {
	private int[] pics = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
	private List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// One stretched ImageView is made per entry of pics, so adding a drawable to pics adds a
		// page.
		for (int i = 0; i < pics.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(pics[i]);
			views.add(imageView);
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		viewPager.setAdapter(new GuideAdapter());
		TextView enter = (TextView) findViewById(R.id.guide_enter);
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() takes the guide off the back stack, so pressing back on the main screen
				// does not return here.
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				finish();
			}
		});
	}

	class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}
}
