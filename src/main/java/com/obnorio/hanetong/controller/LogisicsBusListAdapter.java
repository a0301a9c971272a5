/*
 * Adds nothing to CompanySortAdapter and only passes the context and company list on to its
 * constructor.
 */
package com.obnorio.hanetong.controller;

import android.content.Context;

import com.obnorio.hanetong.model.SortModel;

import java.util.List;

/**
 * 物流公司列表的适配器：即CompanySortAdapter。
 */
public class LogisicsBusListAdapter extends CompanySortAdapter {

	public LogisicsBusListAdapter(Context context, List<SortModel> list) {
		super(context, list);
	}
}
