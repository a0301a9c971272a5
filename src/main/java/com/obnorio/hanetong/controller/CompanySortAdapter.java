/*
 * Reuses SortAdapter for company rows, supplying its own row layout and filling each row's phone
 * and logo views.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.model.SortModel;

import java.util.List;

/**
 * 快递公司列表：SortAdapter的行再加上公司电话和标志。
 */
public class CompanySortAdapter extends SortAdapter {

	public CompanySortAdapter(Context context, List<SortModel> list) {
		super(context, list);
	}

	@Override
	protected int getLayout() {
		return R.layout.item_company_sort;
	}

	@Override
	protected void bindView(int position, View convertView) {
		SortModel model = list.get(position);
		((TextView) convertView.findViewById(R.id.item_sort_phone)).setText(model.getPhone());
		ImageView logo = (ImageView) convertView.findViewById(R.id.item_sort_logo);
		// A value of 0 means no logo resource. The image is then cleared, so a row view that
		// showed another company's logo is blanked.
		if (model.getBmpData() != 0) {
			logo.setImageResource(model.getBmpData());
		} else {
			logo.setImageDrawable(null);
		}
	}
}
