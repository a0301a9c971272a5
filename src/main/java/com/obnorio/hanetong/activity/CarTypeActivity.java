/*
 * Shows the car brands stored in car_type.xml as a list and passes the chosen brand on to
 * CarTypeDetailActivity. ReadCarType scans the file text by hand into CarInfo objects, initView
 * indexes them by position in two maps and fills the list, and a tap starts the detail screen with
 * request code 1. When that screen returns result code 2, its BrandName and BrandID are forwarded
 * as this activity's own result 2 and this activity closes.
 */
package com.obnorio.hanetong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.CarInfo;
import com.obnorio.hanetong.controller.XmlOperate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CarTypeActivity extends ActionBarActivity{
	private ListView listview;
	private ImageView back;
	private String[] strs ;
	/**
	 * Keyed by list position as a string ("0", "1", ...), so a tapped position maps straight to
	 * the brand's ID and name.
	 */
	private Map<String,String> dataNum = new HashMap<String,String>();
	private Map<String, String> dataName = new HashMap<String,String>();
	
	public static CarTypeActivity instance =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_type);
		getSupportActionBar().hide();

		instance=this;
		initView();
	}
	
	private void initView(){
		listview = (ListView) this.findViewById(R.id.carType_listview);
		back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ArrayList<CarInfo> carTypes = ReadCarType();
		for(int i = 0;i < carTypes.size();i++){
			dataNum.put(i+"", carTypes.get(i).getBrandID());
			dataName.put(i+"", carTypes.get(i).getBrandName());
		}
		
		strs = new String[dataName.size()];
		
		// Rebuilds the names in file order; this relies on the keys running from 0 to size-1 with
		// no gaps, which the loop above guarantees.
		for(int i = 0;i < dataName.size(); i++){
			strs[i] = dataName.get(i +"");
		}
		listview.setAdapter(new ArrayAdapter<String>(CarTypeActivity.this, R.layout.myestate_item, strs));
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The brand ID and name are sent under the keys cityNum and cityName.
				bundle.putString("cityNum", dataNum.get(arg2 + ""));
				bundle.putString("cityName", dataName.get(arg2 + ""));
				intent.setClass(CarTypeActivity.this, CarTypeDetailActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
				CarTypeActivity.this.overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//返回结果
	    if(requestCode==1 && resultCode ==2) {
	        String BrandName =  data.getStringExtra("BrandName");
	        String BrandID = data.getStringExtra("BrandID");
	        Intent mIntent = new Intent();  
	        mIntent.putExtra("BrandName", BrandName);
            mIntent.putExtra("BrandID", BrandID);  
              
            //设置返回数据  
            CarTypeActivity.this.setResult(2, mIntent);  
            //关闭Activity  
            CarTypeActivity.this.finish();  
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/*
	 * 读取保存的车型
	 */
	public ArrayList<CarInfo> ReadCarType(){
		// Each CarItem must list BrandID, ParentID and BrandName in that order, because the values
		// are taken from successive quote pairs: <CarItem BrandID="7" ParentID="0" BrandName="A"/>
		// gives 7, 0 and A.
		ArrayList<CarInfo> CarTypes = new  ArrayList<CarInfo>();
		try {
			String out = XmlOperate.OpenFile("car_type.xml", CarTypeActivity.this);
			CarInfo carType;
			String item;
			int fromIndex = 0;
			int tempfromIndex = 0;
			int templastIndex = 0;
			int itemfromIndex = 0;
			int itemlastIndex = 0;
			do{
				tempfromIndex = out.indexOf("<CarItem BrandID=\"", fromIndex);//CarItem的位置
				templastIndex = out.indexOf("/>", tempfromIndex);
				item = out.substring(tempfromIndex, templastIndex + 2);//一行CarItem的内容
				
				carType = new CarInfo();
				itemfromIndex = item.indexOf("\"") + 1;
				itemlastIndex = item.indexOf("\"", itemfromIndex);
				carType.setBrandID(item.substring(itemfromIndex, itemlastIndex));
				itemfromIndex = item.indexOf("\"",itemlastIndex+1) + 1;
				itemlastIndex = item.indexOf("\"", itemfromIndex);
				carType.setParentID(item.substring(itemfromIndex, itemlastIndex));
				itemfromIndex = item.indexOf("\"",itemlastIndex+1) + 1;
				itemlastIndex = item.indexOf("\"", itemfromIndex);
				carType.setBrandName(item.substring(itemfromIndex, itemlastIndex));
				CarTypes.add(carType);
				// Scanning resumes after the "/>"; the loop ends once the next 9 characters
				// contain "</Cars>", so the closing tag must follow the last item within that
				// span, such as a newline and then </Cars>.
				fromIndex = templastIndex + 2;
			}while(out.substring(fromIndex, fromIndex + 9).indexOf("</Cars>") < 0 );
		} catch (IOException e) {
			// On a read failure, the brands gathered so far are returned, and that list may be
			// empty.
			e.printStackTrace();
		}
		return CarTypes;
	}
}
