/*
 * Lets the user edit or delete saved addresses. getData empties the shared addresses list and
 * refills it from the server, building addresses first and service points after. It runs once
 * while the view is built, again on each onStart, and after each confirmed delete. Each row's
 * change button opens AddressUpdataActivity with that address's fields. The delete button asks for
 * confirmation, calls the server delete, then reloads and redraws the list.
 */
package com.obnorio.hanetong.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.obnorio.hanetong.activity.AddressUpdataActivity;
import com.obnorio.hanetong.bean.MyGift;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.controller.MyListView;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListUpdataFragment extends Fragment {
	//每个地址管理表格
	MyListView listView;
	
	/**
	 * The same list object the adapter reads, and the row listeners index it by position.
	 */
	List<MyGift.MyAddress> addresses=new ArrayList<MyGift.MyAddress>();
	AddressListUpdataAdapter adapter;
	/**
	 * Number of building addresses in the last reply. It is assigned only when that number is
	 * nonzero, so a reply with none keeps the earlier value.
	 */
	int lenth=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_addressupdata,null);
		init(v);
		return v;	
	}
	//初始化
	private void init(View v){

		listView=(MyListView) v.findViewById(R.id.addressmanage_listview_updata);
		//从服务器拿到地址数据
		getData();
		//适配列表
		adapter=new AddressListUpdataAdapter(addresses, getActivity());
		listView.setAdapter(adapter);
	}
	//从服务器拿到地址数据
	public void getData(){
		//清空列表
		addresses.clear();
		// getData starts by clearing the list, so its repeated calls replace rows instead of
		// stacking them. When offline, the list therefore stays empty after the toast.
		if(!CheckInternet.IsHaveInternet(getActivity())){
			Toast.makeText(getActivity(), "检测到手机未连接网络,请先打开网络", Toast.LENGTH_LONG).show();	    		
		}else {
	
			String str = "";
			// A request error only raises a toast, and parsing then runs on str's initial value.
			try {
				SharedPreferences sp = getActivity().getSharedPreferences(
						"LoginInfo", Context.MODE_PRIVATE);
				str = AccessInterface.getAddress(
					sp.getString("PhoneNo", "").toString()//获得对象的地址信息
				);
			} catch (Exception e) {
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
			}
				
			JSONObject jsonObject;
			try {
				//得到从服务器得到的JSON数据
				jsonObject=new JSONObject(str);
				//得到data对象
				jsonObject = jsonObject.getJSONObject("data");
				//得到楼宇地址列表数据
				JSONArray jsonArray = jsonObject.getJSONArray("addresslistdata");
				if(jsonArray.length()!=0){//如果地址不为空
					// Rows are appended in server order, building addresses first.
					lenth=jsonArray.length();
					//循环把每一条地址信息放入到List中
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						MyGift.MyAddress myAddress=new MyGift.MyAddress();
						myAddress.parserJSON(jsonObject2);
						addresses.add(myAddress);
					}
				}
				
				//得到服务点地址数据
				jsonArray = jsonObject.getJSONArray("servicelistdata");
				// Service points always follow the building rows.
				if(jsonArray.length()!=0){
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						MyGift.MyAddress myAddress=new MyGift.MyAddress();
						myAddress.parserJSON(jsonObject2);
						addresses.add(myAddress);
					}
				}
			} catch (JSONException e) {
				// A parse error is only logged, and rows added before it remain in the list.
				e.printStackTrace();			
			}
		}		
	}
	//地址列表适配器
	public class AddressListUpdataAdapter extends BaseAdapter{
		List<MyGift.MyAddress> list;
		Context context;
		class ViewHodler{
			TextView address_name;
			TextView address_phone;
			TextView address_address;
			ImageButton changeButton;
			ImageButton deleteButton;
		}
		public AddressListUpdataAdapter(List<MyGift.MyAddress> list,Context context){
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
			// The position doubles as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler;
			// Views are inflated once per recycled row, and their children are cached in the tag.
			if(convertView==null){
				viewHodler=new ViewHodler();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_address_updata, null);
				viewHodler.address_name=(TextView) convertView.findViewById(R.id.address_name);
				viewHodler.address_phone=(TextView) convertView.findViewById(R.id.address_phone);
				viewHodler.address_address=(TextView) convertView.findViewById(R.id.address_address);
				viewHodler.changeButton=(ImageButton) convertView.findViewById(R.id.address_updata_change);
				viewHodler.deleteButton=(ImageButton) convertView.findViewById(R.id.address_updata_delete);
				convertView.setTag(viewHodler);
			}else{
				viewHodler=(ViewHodler)convertView.getTag();
			}
			//设置数据
			viewHodler.address_name.setText(list.get(position).getPostName());
			viewHodler.address_phone.setText(list.get(position).getPostPhoneNo());
			// AddType 0 is shown as the fixed terminal prefix plus ServiceAdd. Other values show
			// the district name followed by the address.
			if (list.get(position).getAddType() == 0) {
				viewHodler.address_address.setText("瀚E通智能终端机:"
						+ list.get(position).getServiceAdd());
			} else {
				viewHodler.address_address.setText(list.get(position)
						.getDistrictName()
						+ list.get(position).getAddress());
			}
				
			// Listeners are set again on every bind, so a reused row edits the address now at this
			// position. AddType is passed as text, for example 0 becomes "0".
			viewHodler.changeButton .setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(context, AddressUpdataActivity.class);
					intent.putExtra("UAid", list.get(position).getUAid());
					intent.putExtra("PostName", list.get(position).getPostName());
					intent.putExtra("PostPhone", list.get(position).getPostPhoneNo());
					intent.putExtra("DistrictName", list.get(position).getDistrictName());
					intent.putExtra("Address", list.get(position).getAddress());
					intent.putExtra("ServiceAdd", list.get(position).getServiceAdd());
					intent.putExtra("AddType", list.get(position).getAddType()+"");
					startActivity(intent);
				}
			});
			
			
			// Deleting needs confirmation; cancelling through the neutral button only dismisses
			// the dialog.
			viewHodler.deleteButton .setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View arg0) {
				
					// The network is checked when the dialog opens, and not again when Delete is
					// pressed.
					if(!CheckInternet.IsHaveInternet(getActivity())){
						Toast.makeText(getActivity(), "检测到手机未连接网络,请先打开网络", Toast.LENGTH_LONG).show();	    		
					}else {
						AlertDialog.Builder dialog=new AlertDialog.Builder(getActivity());
						dialog.setTitle("删除地址");
						dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Deletion sends the saved phone number and the row's UAid.
								// getData then clears and refetches the whole list, and
								// notifyDataSetChanged redraws it with the server's current rows.
								SharedPreferences sp = getActivity().getSharedPreferences(
										"LoginInfo", Context.MODE_PRIVATE);
								AccessInterface.deleteAddress(
										sp.getString("PhoneNo", ""),list.get(position).getUAid());
								getData();
								adapter.notifyDataSetChanged();			
							}
						});
						
						dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();			
							}
						});
						dialog.create();
						dialog.show();
					}
											
				}
			});		
			
			return convertView;
		}
		
	}

	@Override
	public void onStop() {
		// The list stays empty while the fragment is stopped, and onStart refills it.
		super.onStop();
		//清空列表
		addresses.clear();
	}
	@Override
	public void onStart() {
		// onStart always follows onCreateView, so the adapter exists here. The reload replaces the
		// rows loaded during init.
		super.onStart();
		//更新页面
		getData();
		adapter.notifyDataSetChanged();	
	}
	
}
