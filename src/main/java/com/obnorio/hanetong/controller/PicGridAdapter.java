/*
 * Backs a picture grid with one cell per Picture plus a trailing add cell. Picture cells load
 * their file through xUtils BitmapUtils and show a delete button. Clicking delete removes that
 * picture from the shared list and refreshes the grid.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.Picture;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class PicGridAdapter extends BaseAdapter{
	private Context context;
	private List<Picture> list;
	private BitmapUtils bu;
	
	public PicGridAdapter(Context context, List<Picture> list){
		this.context = context;
		this.list = list;
		bu = new BitmapUtils(context);
	}

	// one extra cell at the end for the add-picture button
	public int getCount() {
		return list.size()+1;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final BingliHolder bingliHolder;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pub_pic, null);
			bingliHolder = new BingliHolder();
			bingliHolder.imageView = (ImageView) convertView.findViewById(R.id.pubpic_pic);
			bingliHolder.close = (ImageView) convertView.findViewById(R.id.pubpic_delete);
			convertView.setTag(bingliHolder);
		}else{
			bingliHolder = (BingliHolder) convertView.getTag();
		}
		if(position<list.size()){
			// The position is stored on the button and set again on every bind, because recycled
			// cells carry their old tag and listener.
			bingliHolder.close.setTag(position);
			bingliHolder.close.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					int p = (Integer) v.getTag();
					// Unboxing to int makes this List.remove(int), so it removes by index and not
					// by object.
					list.remove(p);
					notifyDataSetChanged();
				}
			});
			bingliHolder.imageView.setVisibility(View.VISIBLE);
			bu.display(bingliHolder.imageView, list.get(position).getFile());
			bingliHolder.close.setVisibility(View.VISIBLE);
		}else{
			// For example, with three pictures the count is 4 and position 3 is the add cell,
			// which is hidden here so no further picture can be added from it.
			if(list.size()>=3){
				bingliHolder.imageView.setVisibility(View.GONE);
			}else{
				bingliHolder.imageView.setVisibility(View.VISIBLE);
			}
			bingliHolder.imageView.setImageResource(R.drawable.pic_04);
			// The add cell never shows the delete button.
			bingliHolder.close.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private class BingliHolder{
		private ImageView imageView;
		private ImageView close;
	}

}
