/*
 * Shows the orders passed in the fragment arguments under ArrayListInfos through an OrderAdapter,
 * and opens an order's details on tap. onCreateView copies each OrderInfo into orderAllInfo, which
 * the adapter reads, and sets up the tap handler. A tap disables the list and starts
 * OrderDetailAsync with the saved phone number, the order id and its status; onResume enables the
 * list again. With no orders, the list is hidden and a panel is shown whose button opens
 * CarServeActivity.
 */
package com.obnorio.hanetong.fragment;

import android.content.Context;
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
import android.widget.RelativeLayout;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.activity.CarServeActivity;
import com.obnorio.hanetong.bean.OrderInfo;
import com.obnorio.hanetong.controller.OrderAdapter;
import com.obnorio.hanetong.controller.OrderDetailAsync;

import java.util.ArrayList;

public class OrderAllFragment extends Fragment {

    private OrderAdapter adapter;
    private ListView order_all_listview;
    private ArrayList<OrderInfo> orderAllInfo;
    private AdapterView<?> adapterViewFinal;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_all, container,
                false);
        order_all_listview = (ListView) view.findViewById(R.id.order_all_listview);
        orderAllInfo = new ArrayList<OrderInfo>();
        adapter = new OrderAdapter(orderAllInfo, getActivity());
        // The arguments must hold an ArrayListInfos list; without arguments or without that key,
        // the calls below throw.
        Bundle bundle = getArguments();
        for (int i = 0; i < bundle.getParcelableArrayList("ArrayListInfos").size(); i++) {
            // The list is fetched from the bundle again on each pass, and each element is cast to
            // OrderInfo.
            OrderInfo orderInfo = (OrderInfo) bundle.getParcelableArrayList("ArrayListInfos").get(i);
            orderAllInfo.add(orderInfo);
        }
        adapter.notifyDataSetChanged();
        order_all_listview.setAdapter(adapter);
        order_all_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Disabling the list stops further taps from starting a second details task.
                // parent is kept so onResume can enable it again.
                parent.setEnabled(false);
                adapterViewFinal = parent;
                String tempStatus = orderAllInfo.get(position).getStatus();
                String tempOrderID = orderAllInfo.get(position).getOrder_ID();
                SharedPreferences loginInfos = getActivity().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
                String Phone = loginInfos.getString("PhoneNo", "");
                new OrderDetailAsync(Phone, tempOrderID, tempStatus, getActivity()).execute();
            }
        });
        // Zero orders switch the screen to the empty panel; the adapter stays attached to the
        // hidden list.
        if (bundle.getParcelableArrayList("ArrayListInfos").size() <= 0) {
            GotoWarshCar(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        // adapterViewFinal is null until the first tap, so a resume before any tap changes
        // nothing.
        if (adapterViewFinal != null) {
            adapterViewFinal.setEnabled(true);
        }
        super.onResume();
    }

    /**
     * Hides the list, shows the NoOrder panel and makes its button start CarServeActivity.
     */
    private void GotoWarshCar(View view) {
        ImageButton WarshCar = (ImageButton) view.findViewById(R.id.WarshCar);
        order_all_listview.setVisibility(View.GONE);
        RelativeLayout NoOrder = (RelativeLayout) view.findViewById(R.id.NoOrder);
        NoOrder.setVisibility(View.VISIBLE);
        WarshCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CarServeActivity.class));
            }
        });
    }

}
