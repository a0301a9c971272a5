/*
 * Shows a list of MyPackage entries, one item_mypackage row each, and reuses recycled rows through
 * a ViewHolder kept in the row's tag. Each bind hides the delete icon and fills the four text
 * fields from the package's getters.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.MyPackage;

import java.util.List;

public class PackageListAdapter extends BaseAdapter{
	
	private List<MyPackage> myPackages;
	private Context context;

	public PackageListAdapter(List<MyPackage> myPackages, Context context){
		this.myPackages = myPackages;
		this.context = context;
	}
	
	public int getCount() {
		return myPackages.size();
	}

	public Object getItem(int position) {
		return myPackages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the layout params of the item layout's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mypackage, null);
			viewHolder.companylog = (ImageView) convertView.findViewById(R.id.mypackage_Iv_Companylog);
			viewHolder.delete_btn = (ImageView) convertView.findViewById(R.id.mypackage_Iv_delete);
			viewHolder.expressCompany = (TextView) convertView.findViewById(R.id.mypackage_Textview_ExpressCompany);
			viewHolder.orderNo = (TextView) convertView.findViewById(R.id.mypackage_Textview_OrderNo);
			viewHolder.position = (TextView) convertView.findViewById(R.id.mypackage_Textview_Position);
			viewHolder.data = (TextView) convertView.findViewById(R.id.mypackage_Textview_Data);
			
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Hidden on every bind, not just at inflate, so recycled rows also never show the icon.
		viewHolder.delete_btn.setVisibility(View.GONE);
		// The field names differ from the getters: orderNo shows the tip text and position shows
		// the address text.
		viewHolder.orderNo.setText(myPackages.get(position).getTipTxt());
		viewHolder.position.setText(myPackages.get(position).getAddTxt());
		viewHolder.expressCompany.setText(myPackages.get(position).getCourierCompany());
		viewHolder.data.setText(myPackages.get(position).getStoreTime());
		return convertView;
	}
	
	/**
	 * The views are looked up once when a row is inflated; companylog is found but not set in this
	 * adapter.
	 */
	class ViewHolder{
		TextView orderNo;
		TextView position;
		TextView data;
		TextView expressCompany;
		ImageView companylog;
		ImageView delete_btn;
	}
	
}
