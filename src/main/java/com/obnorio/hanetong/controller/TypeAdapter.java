/*
 * Supplies one icon per BuyType to an adapter view, loading images through BitmapUtils from a
 * fixed HTTP host plus paths taken from each item's comma-separated nav description. The row at
 * selectID shows the first path and every other row the second. A click on an icon updates
 * selectID and passes it to the registered OnMyCheckChangedListener.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.BuyType;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class TypeAdapter extends BaseAdapter {

	class ViewCache
	{
		ImageView icon;
	}
	private List<BuyType> list;
	private Context context;
	/**
	 * Position drawn with the selected image; it starts at 0, so the first row shows as selected
	 * until changed.
	 */
	private int selectID;
	BitmapUtils bitmapUtils;
	private OnMyCheckChangedListener mCheckChange;
	public TypeAdapter(Context context, List<BuyType> list)
	{
		bitmapUtils = new BitmapUtils(context);
		this.context = context;
		this.list = list;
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
	public void setSelectID(int position)
	{
		selectID = position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		// Rows are recycled: a new view stores a ViewCache holding its ImageView in its tag, and a
		// reused view reads that back instead of searching again.
		if (convertView == null) {
			viewCache = new ViewCache();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_icon,
					null);
			viewCache.icon = (ImageView) convertView.findViewById(R.id.icon_imageview);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}			
		
		if (!list.get(position).getNavDescription().equals(""))
		{				
			// The description is read as "selected,unselected": index 0 is shown for the selected
			// row, index 1 otherwise.
			String[] strings = list.get(position).getNavDescription().split(",");			
			bitmapUtils.display(viewCache.icon, "http://203.0.113.10:8052" + strings[1]);
			
			if (selectID == position)
				bitmapUtils.display(viewCache.icon, "http://203.0.113.10:8052" + strings[0]);
			else
				bitmapUtils.display(viewCache.icon, "http://203.0.113.10:8052" + strings[1]);
		}
		// The listener is replaced on every bind so that its captured position matches the row a
		// recycled view now shows.
		viewCache.icon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectID = position;
				if (mCheckChange != null) {
					mCheckChange.setSelectID(selectID);
				}
			}			
		});
		
		return convertView;
	}
	
	public void setOncheckChanged(OnMyCheckChangedListener listener)
	{
		mCheckChange = listener;
	}
	public interface OnMyCheckChangedListener{
		void setSelectID(int selectId);
	}
}
