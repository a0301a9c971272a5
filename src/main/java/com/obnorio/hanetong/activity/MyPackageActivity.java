/*
 * Shows the user's packages as a swipeable ViewPager of three fragments (waiting for pickup, on
 * the way, finished) under a row of TextView tabs. Tabs and pages share index order: clicking tab
 * i moves the pager to page i, and selecting a page recolours the tabs so only that one is
 * highlighted. The number of child TextViews in the tab row must therefore match the size of
 * listFragments.
 */
package com.obnorio.hanetong.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.fragment.FinishedFragment;
import com.obnorio.hanetong.fragment.OnthewayFragment;
import com.obnorio.hanetong.fragment.WaitTakeFragment;

import java.util.ArrayList;
import java.util.List;

public class MyPackageActivity extends FragmentActivity{
	
	private ViewPager viewPager;
	private ImageButton finish;
	MyPagerAdapter adapter;
	LinearLayout llaLayout;
	/**
	 * Pages in display order; they must be added before setAdapter because the adapter reads this
	 * list for count and items.
	 */
	List<Fragment> listFragments=new ArrayList<Fragment>();
	/**
	 * Kept in a field so the back button can reach this exact instance.
	 */
	WaitTakeFragment waitTakeFragment=new WaitTakeFragment();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypackage);
		init();
	}
	private void init() {
		viewPager=(ViewPager)findViewById(R.id.mypackage_ViewPager);
		llaLayout=(LinearLayout)findViewById(R.id.mypackage_llayout_Top);
		adapter=new MyPagerAdapter(getSupportFragmentManager());
		listFragments.add(waitTakeFragment);
		listFragments.add(new OnthewayFragment());
		listFragments.add(new FinishedFragment());
		finish=(ImageButton)findViewById(R.id.mypackage_finish);
		finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Closing is delegated to the first page's fragment instead of calling finish
				// here.
				waitTakeFragment.finish();
			}
		});
		// Change resets every tab to the unselected look, so it has to run before tab 0 is
		// highlighted below or it would wipe that highlight.
		Change();
		viewPager.setAdapter(adapter);
		// Tab 0 is highlighted by hand because setting the adapter shows page 0 without calling
		// onPageSelected.
		TextView tv= (TextView) llaLayout.getChildAt(0);
		tv.setBackgroundResource(R.drawable.l_express1_button);
		tv.setTextColor(Color.parseColor("#28d2db"));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				for (int i = 0; i < llaLayout.getChildCount(); i++) {
					TextView tv= (TextView) llaLayout.getChildAt(i);
					tv.setBackgroundResource(R.drawable.l_express2_button);
					tv.setTextColor(Color.parseColor("#828282"));
				 }
				// Relies on one tab per page: position 2 highlights the third TextView.
				TextView tv= (TextView) llaLayout.getChildAt(arg0);
				tv.setBackgroundResource(R.drawable.l_express1_button);
				tv.setTextColor(Color.parseColor("#28d2db"));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	/**
	 * Serves fragments straight from listFragments by position.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		FragmentManager fm;
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}
		@Override
		public Fragment getItem(int arg0) {
			return listFragments.get(arg0);
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}

	}
	private void Change() {
		for (int i = 0; i < llaLayout.getChildCount(); i++) {
			final TextView tv= (TextView) llaLayout.getChildAt(i);
			tv.setBackgroundResource(R.drawable.l_express2_button);
			tv.setTextColor(Color.parseColor("#828282"));
			// The tag holds the tab's index for the click handler, e.g. the third tab has tag 2
			// and opens FinishedFragment via setCurrentItem(2).
			tv.setTag(i);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					viewPager.setCurrentItem((Integer) tv.getTag());
				}
			});
		 }
	}
}
