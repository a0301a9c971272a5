/*
 * Lists the orders passed in through the fragment arguments under "ArrayListInfos", using an
 * OrderAdapter over a local copy of those entries. A row tap disables the list and launches
 * OrderDetailAsync with the logged-in phone number, order ID and status. The disabled view is
 * remembered in adapterViewFinal, and onResume enables it again, so taps stay blocked until the
 * fragment returns to the foreground. With no entries, GotoWarshCar swaps the list for a NoOrder
 * view whose button starts CarServeActivity.
 */
package com.obnorio.hanetong.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.activity.CarServeActivity;
import com.obnorio.hanetong.bean.OrderInfo;
import com.obnorio.hanetong.controller.OrderAdapter;
import com.obnorio.hanetong.controller.OrderDetailAsync;

import java.util.ArrayList;

public class OrderServiceFragment extends Fragment {

	private ListView order_service_listview;
	private OrderAdapter adapter;
	/**
	 * Set on the first row tap, and read by onResume to re-enable the list that the tap turned
	 * off.
	 */
	private AdapterView<?> adapterViewFinal;
	private ArrayList<OrderInfo> orderServiceInfo;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_service,
				container, false);
		// The adapter is created over this list while it is still empty, and notifyDataSetChanged
		// follows the copy loop.
		orderServiceInfo = new ArrayList<OrderInfo>();
		order_service_listview = (ListView) view
				.findViewById(R.id.order_service_listview);
		adapter = new OrderAdapter(orderServiceInfo, getActivity());
		Bundle bundle = getArguments();
		// Reads "ArrayListInfos" from the arguments on every pass and casts each item to
		// OrderInfo; the arguments must contain that key.
		for (int i = 0; i < bundle.getParcelableArrayList("ArrayListInfos")
				.size(); i++) {
			OrderInfo info = (OrderInfo) bundle.getParcelableArrayList("ArrayListInfos")
					.get(i);
			orderServiceInfo.add(info);
		}
		adapter.notifyDataSetChanged();
		order_service_listview.setAdapter(adapter);
		order_service_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// 多次点击直到出现界面后ListView才不在点击
				arg0.setEnabled(false);
				adapterViewFinal = arg0;
				String tempStatus = orderServiceInfo.get(position).getStatus();
				String tempOrderID = orderServiceInfo.get(position)
						.getOrder_ID();
				// The "PhoneNo" value from the private "LoginInfo" preferences is sent with the
				// request, or an empty string if it is missing.
				SharedPreferences userinfo = getActivity().getSharedPreferences(
						"LoginInfo", getActivity().MODE_PRIVATE);
				new OrderDetailAsync(userinfo.getString("PhoneNo", ""),
						tempOrderID, tempStatus, getActivity()).execute();

			}
		});
		// Only a list of size zero reaches this branch, which replaces the list with the empty
		// view.
		if (bundle.getParcelableArrayList("ArrayListInfos").size() <= 0) {
			GotoWarshCar(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		// Still null if no row was ever tapped.
		if (adapterViewFinal != null) {
			adapterViewFinal.setEnabled(true);
		}
		super.onResume();
	}

	/**
	 * 没有订单时显示的空界面
	 */
	private void GotoWarshCar(View view) {
		// Hides order_service_listview and makes the NoOrder layout visible.
		ImageButton WarshCar = (ImageButton) view.findViewById(R.id.WarshCar);
		order_service_listview.setVisibility(View.GONE);
		view.findViewById(R.id.NoOrder)
				.setVisibility(View.VISIBLE);
		WarshCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), CarServeActivity.class));
			}
		});
	}

}
