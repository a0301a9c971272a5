/*
 * Adapter that shows a list of MyGift.MyAddress entries as item_address rows with name, phone and
 * address text. getView recycles rows through the ViewHodler tag, so findViewById runs only when a
 * row is first inflated.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.MyGift;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {
	/**
	 * The adapter holds the caller's list reference rather than a copy, so edits to that list
	 * appear after notifyDataSetChanged.
	 */
	List<MyGift.MyAddress> list;
	Context context;
	public AddressListAdapter(List<MyGift.MyAddress> list, Context context) {

		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so ids shift when the list changes.
		return index;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		ViewHodler viewHodler = null;

		if (convertView == null) {

			viewHodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_address, null);
			viewHodler.address_name = (TextView) convertView
					.findViewById(R.id.address_name);
			viewHodler.address_phone = (TextView) convertView 
					.findViewById(R.id.address_phone);
			viewHodler.address_address = (TextView) convertView 
					.findViewById(R.id.address_address);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		
		viewHodler.address_name.setText(list.get(position).getPostName());
		viewHodler.address_phone.setText(list.get(position).getPostPhoneNo());
		// AddType 0 shows a fixed terminal label followed by ServiceAdd. Any other value joins
		// DistrictName directly to Address, so district "Nanshan" and address "1 Road" give
		// "Nanshan1 Road" with no separator.
		if(list.get(position).getAddType()==0){
			viewHodler.address_address.setText("瀚E通智能终端机:"+list.get(position).getServiceAdd());
		}
		else{
		    viewHodler.address_address.setText(list.get(position).getDistrictName()+list.get(position).getAddress());
			
		}
		return convertView;
	}

	public static class ViewHodler {
		TextView address_name;
		TextView address_phone;
		TextView address_address;
	}

}
