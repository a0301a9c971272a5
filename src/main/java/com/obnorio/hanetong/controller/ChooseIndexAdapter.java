/*
 * Adapter for a vertical letter-index list whose rows are maps with "index" and "flags" entries.
 * updateList sets the flags, and getView colors each row's button blue for flag "1" and black
 * otherwise. Rows are sized on first inflation so the whole list fits the screen height.
 */
package com.obnorio.hanetong.controller;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obnorio.hanetong.R;

import java.util.List;
import java.util.Map;

/**
 * 索引列表的Adapter
 * 
 */
public class ChooseIndexAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> mList;

	public ChooseIndexAdapter(Context context, List<Map<String, String>> list) {
		this.mContext = context;
		this.mList = list;
	}

	public void updateList(String indexs) {// 与所选字母相同的索引（及“*”）标记为选中
		// Every map must hold an "index" value, since equals is called on it. Non-matching rows
		// get "0", so each call rewrites the flags of the whole list.
		for (int i = 0; i < this.mList.size(); i++) {
			if (mList.get(i).get("index").equals(indexs)
					|| mList.get(i).get("index").equals("*")) {
				mList.get(i).put("flags", "1");
			} else {
				mList.get(i).put("flags", "0");
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each map needs a "flags" value before it is shown, set by updateList or by the caller,
		// because it is compared without a null check.
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.choose_index_listview_item, null);
			holder = new Holder();
			holder.mTvIndex = (Button) convertView
					.findViewById(R.id.index_textview);

			initTextViewHeight(holder.mTvIndex);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// 如果flags是1 就变色
		if (mList.get(position).get("flags").equals("1"))
			holder.mTvIndex
					.setTextColor(mContext.getResources().getColor(R.color.blue));
		else
			holder.mTvIndex
					.setTextColor(mContext.getResources().getColor(R.color.balck));

		return convertView;
	}

	private class Holder {
		Button mTvIndex;
	}

	// 根据屏幕初始化索引列表的高度
	private void initTextViewHeight(View view) {
		// The context must be an Activity for the cast to work. With no existing params, height is
		// (screenHeight - 45) / size, so 1920 px and 25 entries give 75. Otherwise it is
		// screenHeight / (size + 2), which gives 71 for the same numbers. getView only runs for a
		// non-empty list, so size is never zero here.
		LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) view
				.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindow().getWindowManager()
				.getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		if (param == null) {
			param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) ((screenHeight - 45) * 1.0f
							/ this.mList.size()));
		} else {
			param.width = LinearLayout.LayoutParams.MATCH_PARENT;
			param.height = (int) (screenHeight * 1.0f / (mList.size() + 2));
		}
		view.setLayoutParams(param);

	}
}
