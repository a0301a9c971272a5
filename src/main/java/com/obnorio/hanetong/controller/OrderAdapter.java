/*
 * Binds a list of OrderInfo entries to list rows, one item_order_info row per order. getView
 * reuses a recycled row when it is given one, looks up its TextViews only when the row is first
 * inflated and keeps them in a ViewHolder stored as the row's tag. It then fills the fields and
 * colours the status text by its value.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.OrderInfo;

import java.util.List;

public class OrderAdapter extends BaseAdapter{
	private List<OrderInfo> lists;
	private Context context;
	
	public OrderAdapter(List<OrderInfo> lists, Context context){
		this.lists = lists;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ; 
		// A null convertView means there is no recycled row; the row is inflated against parent
		// with attachToRoot false, so the parent's layout params apply but the list view attaches
		// the row itself.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_info, parent,false);
			viewHolder.Car_ID = (TextView) convertView.findViewById(R.id.Car_ID);
			viewHolder.Car_Type = (TextView) convertView.findViewById(R.id.Car_Type);
			viewHolder.Service_Type = (TextView) convertView.findViewById(R.id.Service_Type);
			viewHolder.Time = (TextView) convertView.findViewById(R.id.Time);
			viewHolder.Status = (TextView) convertView.findViewById(R.id.Status);
			
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// The order id is kept on the holder but is not shown in the row.
		viewHolder.Order_ID = lists.get(position).getOrder_ID();
		viewHolder.Car_ID.setText(lists.get(position).getCar_ID());
		viewHolder.Car_Type.setText(lists.get(position).getCar_Type());
		viewHolder.Service_Type.setText(lists.get(position).getService_Type());
		viewHolder.Time.setText(lists.get(position).getTime());
		viewHolder.Status.setText(lists.get(position).getStatus());
		
		// The colour is chosen from the text just set, so a status outside these six strings
		// leaves the text colour as it was.
		String tempStatus = viewHolder.Status.getText().toString();
		if(tempStatus.equals("已完成")){
			// The first two statuses share the same grey.
			viewHolder.Status.setTextColor(Color.argb(255, 170, 170, 171));
		}
		else if(tempStatus.equals("已作废")){
			viewHolder.Status.setTextColor(Color.argb(255, 170, 170, 171));
		}
		else if(tempStatus.equals("待付款")){
			viewHolder.Status.setTextColor(Color.argb(255, 242, 60, 74));
		}
		else if(tempStatus.equals("待评价")){
			viewHolder.Status.setTextColor(Color.argb(255, 57, 211, 219));
		}
		else if(tempStatus.equals("服务中")){
			viewHolder.Status.setTextColor(Color.argb(255, 86, 218, 110));
		}
		else if(tempStatus.equals("待服务")){
			viewHolder.Status.setTextColor(Color.argb(255, 59, 211, 218));
		}
		return convertView;
	}
	
	/**
	 * Holds the row's views, found once at inflate, so binding a recycled row skips findViewById.
	 */
	class ViewHolder{
		private String Order_ID;
		private TextView Car_ID;
		private TextView Car_Type;
		private TextView Service_Type;
		private TextView Time;
		private TextView Status;
		
	}
}
