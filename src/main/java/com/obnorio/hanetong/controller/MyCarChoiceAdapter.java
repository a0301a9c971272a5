/*
 * Binds a list of cars to rows that show brand, plate, brand icon and a check mark, with one row
 * marked as chosen. The chosen row is held as a position in selectID. The caller can set it
 * through setSelectID, or a tap on a row's check image can set it, and the tap also reports the
 * position to the registered listener.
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
import com.obnorio.hanetong.bean.MyCar;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 选择车辆的列表：每行显示品牌、车牌和品牌图标，选中的一行打勾。
 */
public class MyCarChoiceAdapter extends BaseAdapter {

	/**
	 * Holds a row's child views so that a recycled row is bound without repeated findViewById
	 * calls. The cache is stored on the row as its tag.
	 */
	class ViewCache
	{
		ImageView icon;
		TextView carName;
		TextView carNum;
		ImageView check;
	}
	private List<MyCar> list;
	private Context context;
	/**
	 * Starts at 0, so the first row shows as checked until another position is set.
	 */
	private int selectID;
	BitmapUtils bitmapUtils;
	private OnMyCheckChangedListener mCheckChange;
	public MyCarChoiceAdapter(Context context, List<MyCar> list)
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
		if (convertView == null) {
			viewCache = new ViewCache();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mycar_choice,
					parent, false);
			viewCache.icon = (ImageView) convertView.findViewById(R.id.caricon_iv_mycarchoice);
			viewCache.carName = (TextView) convertView.findViewById(R.id.carname_tv_mycarchoice);
			viewCache.carNum = (TextView) convertView.findViewById(R.id.carnum_tv_mycarchoice);
			viewCache.check = (ImageView) convertView.findViewById(R.id.check_iv_mycarchoice);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		MyCar car = list.get(position);
		viewCache.carName.setText(car.getCarBrandName());
		viewCache.carNum.setText(car.getCarNo());
		// 没有车辆时的提示行没有图标
		if (car.getBrandIcon() != null) {
			// The brand icon path is appended to a fixed server base to form the image URL.
			bitmapUtils.display(viewCache.icon, "http://203.0.113.10:8006" + car.getBrandIcon());
		} else {
			// Clearing the icon matters for recycled rows, which would otherwise keep the previous
			// car's brand image.
			viewCache.icon.setImageDrawable(null);
		}
		// Both branches set an image, so a recycled row never keeps a stale check mark.
		if (selectID == position)
			viewCache.check.setImageResource(R.drawable.c_yes_button);
		else
			viewCache.check.setImageResource(R.drawable.c_no_button);
		// The click only records the position and tells the listener. The check images change only
		// when rows are bound again, for example after notifyDataSetChanged.
		viewCache.check.setOnClickListener(new View.OnClickListener(){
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
		void setSelectID(int selectID);
	}
}
