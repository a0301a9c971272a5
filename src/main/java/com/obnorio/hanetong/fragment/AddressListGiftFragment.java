/*
 * Shows the user's building and service-point addresses as a list to choose a delivery address
 * from. The GiftNo argument, read in onCreateView, decides what a row's check button does. The
 * value NOGift hands the chosen address back to the calling activity and closes it, and any other
 * value opens GiftAddress for that gift. onStart loads rows through getData and redraws, and
 * onStop empties the list. The fragment and its inner adapter share that one list throughout.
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
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.activity.GiftAddress;
import com.obnorio.hanetong.bean.MyGift;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.controller.MyListView;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListGiftFragment extends Fragment {
	MyListView listView;
	
	/**
	 * The same list object the inner adapter reads, and the click handlers index it by row
	 * position.
	 */
	List<MyGift.MyAddress> addresses=new ArrayList<MyGift.MyAddress>();
	AddressListAdapter adapter;
	/**
	 * Replaced in onCreateView by the GiftNo argument.
	 */
	String GiftNo=new String();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_addresslist,null);
		// getArguments() must not be null. If the key is absent, GiftNo becomes null and the first
		// tap on a row's button throws when equals is called on it.
		GiftNo=getArguments().getString("GiftNo");
		init(v);
		return v;	
	}
	private void init(View v){
		listView=(MyListView) v.findViewById(R.id.addressmanage_listview);
		adapter=new AddressListAdapter(addresses, getActivity());
		listView.setAdapter(adapter);
	}
	/**
	 * Appends to addresses without clearing. onStop does the clearing, so calling this twice
	 * between them doubles the rows.
	 */
	public void getData(){
		//检测网络
		if(!CheckInternet.IsHaveInternet(getActivity())){
			// When offline, only the toast is shown and the list keeps whatever it held.
			Toast.makeText(getActivity(), R.string.Net_Unavailable, Toast.LENGTH_LONG).show();	    		
		}else {
			//网络请求数据
			String str = "";			
			try {
				SharedPreferences sp = getActivity().getSharedPreferences(
						"LoginInfo", Context.MODE_PRIVATE);
				// Any exception from the request only raises a toast, and the parse below then
				// runs on str's initial value.
				str = AccessInterface.getAddress(
					sp.getString("PhoneNo", "").toString()
				);
			} catch (Exception e) {
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
			}
				
			JSONObject jsonObject;
			try {
				//得到数据
				jsonObject=new JSONObject(str);
				//得到data对象
				jsonObject = jsonObject.getJSONObject("data");
				//得到楼宇列表数据
				JSONArray jsonArray = jsonObject.getJSONArray("addresslistdata");
				// Rows are appended in the server's order, building addresses before service
				// points.
				if(jsonArray.length()!=0){//如果找到信息
					
					//循环取出JSONArray中的数据
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						MyGift.MyAddress myAddress=new MyGift.MyAddress();
						myAddress.parserJSON(jsonObject2);
						addresses.add(myAddress);
					}
				}
				
				//得到服务点地址数据
				jsonArray = jsonObject.getJSONArray("servicelistdata");
				// This array is read only if addresslistdata parsed. A failure here leaves the
				// building rows already appended.
				if(jsonArray.length()!=0){
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						MyGift.MyAddress myAddress=new MyGift.MyAddress();
						myAddress.parserJSON(jsonObject2);
						addresses.add(myAddress);
					}
				}
			} catch (JSONException e) {
				// Parse errors are only logged, so rows added before the error remain.
				e.printStackTrace();			
			}
			//检测网络结束
		}
	}
	/**
	 * A non-static inner class, so it reads the fragment's GiftNo, addresses and getActivity()
	 * directly.
	 */
	public class AddressListAdapter extends BaseAdapter{
		List<MyGift.MyAddress> list;
		Context context;
		class ViewHodler{
			TextView address_name;
			TextView address_phone;
			TextView address_address;
			ImageButton address_checkIb;
		}
		public AddressListAdapter(List<MyGift.MyAddress> list,Context context){
			this.list=list;
			this.context=context;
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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler;
			// Each recycled row view is inflated only once, and its child views are cached in the
			// tag for later calls.
			if(convertView==null){
				viewHodler=new ViewHodler();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_giftaddress, null);
				viewHodler.address_name=(TextView) convertView.findViewById(R.id.giftaddress_name);
				viewHodler.address_phone=(TextView) convertView.findViewById(R.id.giftaddress_phone);
				viewHodler.address_address=(TextView) convertView.findViewById(R.id.giftaddress_address);
				viewHodler.address_checkIb=(ImageButton) convertView.findViewById(R.id.giftaddress_check);
				convertView.setTag(viewHodler);
			}else{
				viewHodler=(ViewHodler)convertView.getTag();
			}
			//设置数据
			viewHodler.address_name.setText(list.get(position).getPostName());
			viewHodler.address_phone.setText(list.get(position).getPostPhoneNo());
			// AddType 0 marks a service-point terminal, shown as the fixed prefix followed by
			// ServiceAdd. Any other value shows the district name followed by the street address.
			// The click handler builds the same text.
			if (list.get(position).getAddType() == 0) {
				viewHodler.address_address.setText("瀚E通智能终端机:"
						+ list.get(position).getServiceAdd());
			} else {
				viewHodler.address_address.setText(list.get(position)
						.getDistrictName()
						+ list.get(position).getAddress());
			}
			viewHodler.address_checkIb.setBackgroundResource(R.drawable.b_ok2_button);
			// A new listener is set on every bind, so a recycled row's button acts on its current
			// position and not on the one it was first built for.
			viewHodler.address_checkIb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {	
					// For NOGift, the handler returns result code 1 with name, phone, AddType as
					// text (for example 0 becomes "0") and the formatted address, then finishes
					// the host activity.
					if(GiftNo.equals("NOGift")){
						Intent intent=new Intent();
						intent.putExtra("name", addresses.get(position).getPostName());
						intent.putExtra("phone", addresses.get(position).getPostPhoneNo());
						intent.putExtra("AddType", addresses.get(position).getAddType()+"");
						if (addresses.get(position).getAddType() == 0) {
							intent.putExtra("address", "瀚E通智能终端机:"+addresses.get(position).getServiceAdd());
						} else {
							intent.putExtra("address", addresses.get(position)
									.getDistrictName()
									+ addresses.get(position)
											.getAddress());
						}
						
						getActivity().setResult(1, intent);
						getActivity().finish();
					}else{
					// This branch sends GiftNo in place of AddType and leaves the current activity
					// open.
					Intent intent = new Intent(getActivity(),
							GiftAddress.class);
					intent.putExtra("name", addresses.get(position).getPostName());
					intent.putExtra("phone", addresses.get(position).getPostPhoneNo());
					intent.putExtra("GiftNo", GiftNo);
					if (addresses.get(position).getAddType() == 0) {
						intent.putExtra("address", "瀚E通智能终端机:"+addresses.get(position).getServiceAdd());
					} else {
						intent.putExtra("address", addresses.get(position)
								.getDistrictName()
								+ addresses.get(position)
										.getAddress());
					}
					startActivity(intent);
					}
				}
			});
			
			
			
			return convertView;
		}
		
	}
	@Override
	public void onStop() {
		super.onStop();
		//清空列表数据
		addresses.clear();
	}
	@Override
	public void onStart() {
		super.onStart();
		getData();
		// The adapter was created in onCreateView, which always runs before onStart, so it is
		// ready for this redraw.
		adapter.notifyDataSetChanged();//刷新ListView
	}
}
