/*
 * Shows the provinces read from a bundled JSON asset and opens a city list for the one tapped.
 * onCreate reads the asset into date. initview parses it into provices (names) and lists (cities
 * per province, same index), then gives the names to the ListView. The item listener passes that
 * province's city names and its name to MycityinfoActivity. When that screen returns result code
 * 4, this one closes too.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.activity.estate_activity.MycityinfoActivity;
import com.obnorio.hanetong.bean.Province;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MycityActivity extends Activity {
	private ListView listView;
	/**
	 * Cities per province; index i matches provices[i].
	 */
	private List<List<Province>> lists = new ArrayList<List<Province>>();
	private String date;
	private String[] provices;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must be read before initview, since parseJson works on date.
		date = GetFromAsset(this, "provice.txt");
		setContentView(R.layout.activity_mycity);		
		initview();
		onclick();
	}
	
	private void initview(){
		parseJson();
		listView=(ListView)findViewById(R.id.lv_mycity);
		listView.setAdapter(new ArrayAdapter(MycityActivity.this,R.layout.myestate_item,provices));
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
		});
	}
	
	private void onclick(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Collects the tapped province's city names in order. The province's name, not a
				// number, goes under the ProviceID key.
				String[] citystrs=new String[lists.get(position).size()];
				for (int i = 0; i < lists.get(position).size(); i++) {
					citystrs[i]=lists.get(position).get(i).getName();
				}
				Intent intent=new Intent(MycityActivity.this,MycityinfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putStringArray("CityName", citystrs);
				String str=provices[position];
				bundle.putString("ProviceID", str);
				intent.putExtras(bundle);
				startActivityForResult(intent, 3);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Any other request or result code leaves this list open.
		 if (requestCode == 3 && resultCode == 4) {
				finish();
		 }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Expects a data array whose elements hold Name and a Citys array of CityID, ProvinceID and
	 * Name. A JSON error stops parsing. If it comes before provices is created, provices stays
	 * null. Otherwise the later slots stay null and lists is shorter than provices.
	 */
	private List<List<Province>> parseJson(){
		try {
			JSONObject json=new JSONObject(date);
			JSONArray jsonArray = json.getJSONArray("data");
			provices=new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				List<Province> list=new ArrayList<Province>();
			
				JSONObject j = (JSONObject)jsonArray.get(i);
				String str = j.getString("Name");
				provices[i]=str;
				JSONArray city = j.getJSONArray("Citys");
				for (int j2 = 0; j2 < city.length(); j2++) {
					Province pro=new Province();
					JSONObject json1 = city.getJSONObject(j2);
					pro.setCityID(json1.getString("CityID"));
					pro.setProvinceID(json1.getString("ProvinceID"));
					pro.setName(json1.getString("Name"));
					list.add(pro);
				}
				lists.add(list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lists;
	}

	/**
	 * Reads the whole asset with one read of available() bytes and decodes it as GBK. On any error
	 * it returns an empty string, which parseJson then fails to parse.
	 */
	private String GetFromAsset(Context context,String fileName){
		String result = "";
		try {
			InputStream is = context.getResources().getAssets().open(fileName);
			int len = is.available();
			byte[] buffer = new byte[len];
			is.read(buffer);
			result = new String(buffer, "GBK");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
