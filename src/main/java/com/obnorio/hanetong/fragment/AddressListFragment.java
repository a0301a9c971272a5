/*
 * Loads the logged-in user's addresses from the server by the phone number saved under LoginInfo
 * and shows them in one list, building addresses first and then service points. init binds the
 * adapter once to the fragment's addresses list. onStart fills that list through getData and then
 * calls notifyDataSetChanged so the rows are drawn. FlagNoData records whether the most recent
 * load produced usable data.
 */
package com.obnorio.hanetong.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.MyGift;
import com.obnorio.hanetong.controller.AddressListAdapter;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.controller.MyListView;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's building addresses followed by service-point addresses. The list is refilled in
 * onStart and emptied in onStop, so each visible session shows one fresh copy.
 */
public class AddressListFragment extends Fragment {
	MyListView listView;
	
	/**
	 * Set true just before each parse, and set false when the phone is offline or the reply cannot
	 * be parsed. It can be false while building rows from a partly parsed reply are still in the
	 * list.
	 */
	public boolean FlagNoData=true;
	
	List<MyGift.MyAddress> addresses=new ArrayList<MyGift.MyAddress>();
	AddressListAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_addresslist,null);
		init(v);
		return v;	
	}
	private void init(View v){
		listView=(MyListView) v.findViewById(R.id.addressmanage_listview);
		// init runs from onCreateView, which comes before onStart, so the adapter exists when
		// onStart calls notifyDataSetChanged.
		adapter=new AddressListAdapter(addresses, getActivity());
		listView.setAdapter(adapter);
	}
	public void getData(){
		
		try {
	    	// Any exception thrown by the network check is swallowed, and loading then goes on as
	    	// if the phone were online.
	    	if(!CheckInternet.IsHaveInternet(getActivity())){
	    		Toast.makeText(getActivity(), R.string.Net_Unavailable, Toast.LENGTH_LONG).show();
	    		FlagNoData=false;	//表示没有数据
	    		return;	    		
	    	}
	    } catch (Exception e) {
	    }
		
		// If the request below throws, only a toast is shown and parsing still runs on this
		// initial value.
		String str = "";
		Context context =getActivity();
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"LoginInfo", android.content.Context.MODE_PRIVATE);
			// The phone number falls back to an empty string when LoginInfo holds none.
			str = AccessInterface.getAddress(
				sp.getString("PhoneNo", "").toString()
			);
		} catch (Exception e) {
			Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
		}
			
		JSONObject jsonObject;
		try {
			FlagNoData=true;
			//得到数据
			jsonObject=new JSONObject(str);
			//得到data对象
			jsonObject = jsonObject.getJSONObject("data");
			//得到楼宇列表数据
			JSONArray jsonArray = jsonObject.getJSONArray("addresslistdata");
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
			if(jsonArray.length()!=0){
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					MyGift.MyAddress myAddress=new MyGift.MyAddress();
					myAddress.parserJSON(jsonObject2);
					addresses.add(myAddress);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();			
			// Rows appended before the parse error stay in the list.
			FlagNoData=false;	//表示没有数据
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
		// getData has finished by this point, so one redraw shows everything it appended.
		adapter.notifyDataSetChanged();//刷新ListView
	}
}
