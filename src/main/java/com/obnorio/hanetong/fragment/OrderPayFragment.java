/*
 * Shows a list of orders that arrives in the fragment arguments under "ArrayListInfos". Each entry
 * is copied into a list that backs an OrderAdapter. Tapping a row disables the list and starts
 * OrderDetailAsync with the stored phone number and the row's order ID and status. onResume turns
 * the list back on through the saved adapterViewFinal reference. When the argument list is empty,
 * the list is hidden and an empty view is shown whose button opens CarServeActivity.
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

public class OrderPayFragment extends Fragment {

	private ListView order_pay_listview;
	private OrderAdapter adapter;
	/**
	 * Holds the list view that the last tap disabled, so onResume can enable that same view again;
	 * it stays null until the first tap.
	 */
	private AdapterView<?> adapterViewFinal;
	private ArrayList<OrderInfo> orderPayInfo;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_pay, container,
				false);
		// The adapter is built from this list before the loop below fills it, so
		// notifyDataSetChanged is called once the loop is done.
		orderPayInfo = new ArrayList<OrderInfo>();
		order_pay_listview = (ListView) view
				.findViewById(R.id.order_pay_listview);
		adapter = new OrderAdapter(orderPayInfo, getActivity());
		Bundle bundle = getArguments();
		// The arguments must carry "ArrayListInfos"; the list is fetched from the bundle again on
		// each pass, and every element is cast to OrderInfo.
		for (int i = 0; i < bundle.getParcelableArrayList("ArrayListInfos")
				.size(); i++) {
			OrderInfo info = (OrderInfo) bundle.getParcelableArrayList("ArrayListInfos")
					.get(i);
			orderPayInfo.add(info);
		}
		adapter.notifyDataSetChanged();
		order_pay_listview.setAdapter(adapter);
		order_pay_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// 多次点击直到出现界面后ListView才不在点击
				arg0.setEnabled(false);
				adapterViewFinal = arg0;
				String tempStatus = orderPayInfo.get(position).getStatus();
				String tempOrderID = orderPayInfo.get(position).getOrder_ID();
				// The phone number comes from the private "LoginInfo" preferences; an empty string
				// is passed when it was never stored.
				SharedPreferences userinfo = getActivity().getSharedPreferences(
						"LoginInfo", getActivity().MODE_PRIVATE);
				new OrderDetailAsync(userinfo.getString("PhoneNo", ""),
						tempOrderID, tempStatus, getActivity()).execute();

			}
		});
		// An empty argument list switches the screen to the empty view. The adapter and click
		// listener are still attached first.
		if (bundle.getParcelableArrayList("ArrayListInfos").size() <= 0) {
			GotoWarshCar(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		// Null until a row has been tapped, so the first resume does nothing here.
		if (adapterViewFinal != null) {
			adapterViewFinal.setEnabled(true);
		}
		super.onResume();
	}

	/**
	 * 没有待付款订单时显示的空界面
	 */
	private void GotoWarshCar(View view) {
		// Hides the order list and shows the NoOrder view in its place.
		ImageButton WarshCar = (ImageButton) view.findViewById(R.id.WarshCar);
		order_pay_listview.setVisibility(View.GONE);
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
