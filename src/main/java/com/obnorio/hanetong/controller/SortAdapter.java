/*
 * Shows SortModel rows grouped by the first letter of their sort letters, with a header on the
 * first row of each group. getView asks getSectionForPosition for a row's group and
 * getPositionForSection for where that group starts, and shows the header only when the two agree.
 * Subclasses change the row layout through getLayout and fill extra views through bindView.
 * updateListView replaces the whole list and refreshes.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.model.SortModel;

import java.util.List;

/**
 * 按首字母分组的列表：每组的第一行显示字母标题。没有首字母的行（列表前面的常用项）属于"*"常用组。
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	class ViewHolder {
		TextView catalog;
		TextView title;
	}

	protected List<SortModel> list;
	protected Context context;

	public SortAdapter(Context context, List<SortModel> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 数据变化时，更新ListView
	 * @param list
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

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

	/** 行的布局 */
	protected int getLayout() {
		return R.layout.item_sort;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// The layout from getLayout must contain the ids item_sort_catalog and
			// item_sort_title, because the holder looks the views up by those ids.
			convertView = LayoutInflater.from(context).inflate(getLayout(), parent, false);
			viewHolder = new ViewHolder();
			viewHolder.catalog = (TextView) convertView.findViewById(R.id.item_sort_catalog);
			viewHolder.title = (TextView) convertView.findViewById(R.id.item_sort_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Rows of one group must be contiguous, so the list should already be ordered by letter. A
		// later run of the same letter gets no header, because only the first occurrence counts.
		int section = getSectionForPosition(position);
		// 该组的第一行显示字母标题，常用组显示常用图标
		if (position == getPositionForSection(section)) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			// Text and background are set in both branches because a recycled row may still carry
			// the other kind of header.
			if (section == '*') {
				viewHolder.catalog.setText("");
				viewHolder.catalog.setBackgroundResource(R.drawable.always_use);
			} else {
				viewHolder.catalog.setText(String.valueOf((char) section));
				viewHolder.catalog.setBackgroundResource(0);
			}
		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}
		viewHolder.title.setText(list.get(position).getComName());
		// bindView runs after the shared header and title are filled, so a subclass only adds its
		// own views.
		bindView(position, convertView);
		return convertView;
	}

	/** 子类在此显示行的其他内容 */
	protected void bindView(int position, View convertView) {
	}

	/**
	 * 某一行的分组：首字母的char值，没有首字母的为'*'
	 */
	@Override
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		if (letters == null || letters.length() == 0) {
			return '*';
		}
		// Only the first character counts, upper-cased: "apple" gives 'A', which is 65.
		return letters.toUpperCase().charAt(0);
	}

	/**
	 * 某一分组第一次出现的位置，没有则为-1
	 */
	@Override
	public int getPositionForSection(int section) {
		// This is a linear scan from the top, so every getView call costs time in proportion to
		// the list length. A result of -1 means no row has that group.
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
