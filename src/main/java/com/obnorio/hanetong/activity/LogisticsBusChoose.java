/*
 * Lets the user pick a district for a city. onCreate posts the city number from the launching
 * intent to a server, then turns the returned JSON array into district names and a name-to-number
 * map, and initViews fills the list from them. The list shows each name once in server order and
 * once more sorted by pinyin, and both the side bar and the floating initial header follow the
 * section letters of those rows. Tapping a row writes the chosen name and number into
 * ParameterConfig, may start MyAsync to save the number to the user's record, returns the name
 * with result code 4 and closes.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.controller.CharacterParser;
import com.obnorio.hanetong.controller.ChooseIndexAdapter;
import com.obnorio.hanetong.controller.LogisicsBusListAdapter;
import com.obnorio.hanetong.controller.PinyinComparator;
import com.obnorio.hanetong.controller.SideBar;
import com.obnorio.hanetong.controller.SortAdapter;
import com.obnorio.hanetong.model.ParameterConfig;
import com.obnorio.hanetong.model.SortModel;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.obnorio.hanetong.web_service.AjaxHandler;
import com.obnorio.hanetong.web_service.RSA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogisticsBusChoose extends Activity{

	/**
	 * Rows behind sortAdapter: first each name in server order with only the name set, then the
	 * same names from filledData, sorted by PinyinComparator, so n names give 2n rows.
	 */
	private List<SortModel>  SourceDateList;
	
	private ChooseIndexAdapter chooseIndexAdapter;
	
	private static final String[] DATA = new String[] { "*", "A", "B", "C", "D", "F", "G","J", "L", "Q", "S", "T", "X", 
    	 "Y", "Z" };	
	
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();	
	
	private TextView button;
	private ImageButton back;
	private TextView title_content;
	
	
	/*-----加索引-----*/
	private ListView lvIndex;

	
 // 用来容纳Logistics Company Names的List，（全部）
	private List<SortModel> comInfoList;
	private ListView lvLogisticsList;
	private LogisicsBusListAdapter logisicsBusListAdapter;
	private TextView tvInitial;	
	private PinyinComparator pinyinComparator;
	private CharacterParser characterParser;
	private SortAdapter sortAdapter;
	private SideBar sideBar;

	
	//从网络获取数据
	private String[] alwaysName;	
	private String[] temp1 = new String[]{""};
	/**
	 * Maps each district name to its DistrictNo from the server reply; a repeated name keeps the
	 * number of its last occurrence, and the row tap reads this map to set
	 * ParameterConfig.VillageNo.
	 */
	private Map<String,String> estateNum = new HashMap<String, String>();
	private String[] alwaysPhone = new String[] { "4008385225", "11185",
			"400-6789-000", "400-188-8888", "400-821-6789","400-956-5656",
			"400-827-0270", "021-69777888",
			"95543", "4008-111-111",
			"11183",};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logisticsbuschoose);
		Intent intent = getIntent();
		// The city number passed by the caller is sent unchanged as the cityno field of the
		// request.
		String Num = intent.getStringExtra("cityNum");

		tvInitial = (TextView) findViewById(R.id.tvInitial);
		lvLogisticsList = (ListView) findViewById(R.id.listView1);		
		title_content = (TextView) findViewById(R.id.title_content);

		// The title follows ParameterConfig.ServiceOrDistrict: 1 and 0 each pick a fixed text, and
		// any other value keeps the title set by the layout.
		if(ParameterConfig.ServiceOrDistrict == 1)
		{
			title_content.setText("我的小区");
		}
		else if(ParameterConfig.ServiceOrDistrict == 0)
		{
			title_content.setText("我的服务点");
		}

		back = (ImageButton) findViewById(R.id.back);
		// Closing here sets no result, so the caller receives RESULT_CANCELED.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogisticsBusChoose.this.finish();				
			}
		});
		
		
		// 确定 事件
		button = (TextView) findViewById(R.id.left_button);
		// Empties both row lists before closing; no result is set here either, so the caller also
		// sees RESULT_CANCELED.
		button.setOnClickListener(new View.OnClickListener()        {
			@Override
			public void onClick(View arg0) {
				if (comInfoList != null) {
					comInfoList.clear();
				}
				if (SourceDateList != null) {
					SourceDateList.clear();
				}
				LogisticsBusChoose.this.finish();

			}
		});
		
		this.getResources().getStringArray(R.array.com_name);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		/*---------加入索引-------*/
		sideBar = (SideBar)findViewById(R.id.lvIndex);		
		for (int i = 0; i < DATA.length; i++) {
			Map<String, String>  map = new HashMap<String, String>();
			map.put("flags", "0");
			map.put("index", DATA[i]);
			list.add(map);
		}
		
		try{			

			// getData catches its own network and JSON errors; on failure its map has no "data"
			// entry, so the check below throws and the catch shows the no-network message, leaving
			// alwaysName null.
			Map<String, String> temp = getData(Num, this);
			if(temp.get("data").equals("") || temp.get("data").length() == 0)
			{
				// An empty data string means there are no districts: a message is shown,
				// alwaysName becomes an empty array and finish() is requested, but the rest of
				// onCreate still runs, so initViews and the listeners must cope with zero names.
				Toast.makeText(this,R.string.no_data,Toast.LENGTH_LONG).show();
				alwaysName = new String[]{};
				finish();
			}
			else 	{
				
				// The reply is a JSON array of objects, each giving DistrictName for the list and
				// DistrictNo for estateNum; for example [{"DistrictName":"X","DistrictNo":"7"}]
				// gives alwaysName {"X"} and maps X to 7.
				JSONArray arry = new JSONArray(temp.get("data"));
				
				alwaysName = new String[arry.length()];		
				for(int i = 0;i<arry.length();i++){
					JSONObject json = new JSONObject(arry.get(i).toString());
					alwaysName[i] = json.getString("DistrictName");
					estateNum.put(alwaysName[i], json.getString("DistrictNo").toString());
				}			

			}
			
		}
		catch (Exception e){
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),R.string.noNetWork, Toast.LENGTH_LONG).show();
		}
		
		comInfoList = new ArrayList<SortModel>();
		// A null here means the request or the parse failed, so the screen closes without building
		// the list.
		if(alwaysName != null)
		{
			if (alwaysName.length > 0) {
				for (int i = 0; i < alwaysName.length; i++) {
					SortModel sm = new SortModel();
					
					sm.setComName(alwaysName[i]);
					comInfoList.add(sm);
				}
				for (int j = 0; j < alwaysName.length; j++) {
					SortModel comInfo = new SortModel();
					comInfo.setComName(alwaysName[j]);
					comInfoList.add(comInfo);
				}
			}
			lvLogisticsList.setOnScrollListener(new MyOnScrollListener());
			// This listener reads comInfoList and returns code 2, but initViews, called next,
			// installs its own item listener on the same ListView, and that one replaces it.
			lvLogisticsList.setOnItemClickListener(new ComItemClickListener());
			
			initViews();
		}
		else
		{
			finish();
		}
		
	}
	
	private void initViews()
    {   		
        characterParser = CharacterParser.getInstance();
        
        pinyinComparator = new PinyinComparator();
        
        sideBar = (SideBar) findViewById(R.id.lvIndex);
        // A side bar letter maps to the first row of that section through sortAdapter; -1 means
        // there is no such row, and the list stays where it is.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// With no districts there is no sortAdapter, and no row to jump to.
				int position = sortAdapter == null ? -1 : sortAdapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					lvLogisticsList.setSelection(position);
				}				
			}
		});
        
        lvLogisticsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes sortAdapter's rows, so a name is found the same way whether it
				// sits in the server-order part or in the sorted part.
				String name = ((SortModel)sortAdapter.getItem(position)).getComName();
				Intent mIntent = new Intent();
				mIntent.putExtra("com_name", name);
				// The choice is handed on through the static ParameterConfig fields as well as the
				// result intent; VillageNo is null if the name is missing from estateNum.
				ParameterConfig.VillageName = name;
				ParameterConfig.VillageNo = estateNum.get(name);
		        // The new district number is uploaded only when DistrictTo is 0; MyAsync reads
		        // VillageNo in the background, so it must be set before execute().
		        if(ParameterConfig.DistrictTo == 0 ){
		        	new MyAsync().execute();  //更新用户信息中的小区码
		        }
				// Result code 4 with the extra com_name tells the caller that a district was
				// picked here.
				setResult(4, mIntent);
				
				LogisticsBusChoose.this.finish();				
			}
		});        
        
        SourceDateList = new ArrayList<SortModel>();
		// With no names no adapter is created, which leaves sortAdapter null for the side bar and
		// the scroll listener.
		if(alwaysName.length > 0)
		{					
			for (int i = 0; i < alwaysName.length; i++) 
			{
				SortModel sm = new SortModel();			
				sm.setComName(alwaysName[i]);
				SourceDateList.add(sm);
			}								
		
			// filledData builds fresh rows with sort letters; sorting them and appending them
			// after the server-order rows gives the lettered part of the list.
			List<SortModel> listOther = new ArrayList<SortModel>();
        
			listOther = filledData(this.alwaysName);
        
			Collections.sort(listOther, pinyinComparator);
        
			SourceDateList.addAll(listOther);               
       
			sortAdapter = new SortAdapter(this, SourceDateList);
			lvLogisticsList.setAdapter(sortAdapter);
			lvLogisticsList.setDividerHeight(0);
		}
    }
    
    
	
	/**
     * 为ListView填充数据
     * @param date
     * @return
     */
    private List<SortModel> filledData(String[] date, String[] phone){
        // Works like the one-argument filledData but also sets a phone from the parallel array,
        // which must be at least as long as date.
        List<SortModel> mSortList = new ArrayList<SortModel>();
        
        for(int i=0; i<date.length; i++){  
        	
            SortModel sortModel = new SortModel();
            sortModel.setComName(date[i]);       
            sortModel.setPhone(phone[i]);
            String pinyin = characterParser.getSelling(date[i]);          
            
            String sortString = pinyin.substring(0, 1).toUpperCase();
            
            // 正则表达式，判断首字母是否是英文字母
            if(sortString.matches("[A-Z]")){
                sortModel.setSortLetters(sortString.toUpperCase());
            }else{
                sortModel.setSortLetters("#");
            }
            
            mSortList.add(sortModel);
        }
        return mSortList;
        
    }
    
    /**
     * Builds one row per name with a sort letter: the first character of the name's pinyin
     * spelling from CharacterParser, upper-cased, if it is A–Z, else "#". For example, a spelling
     * starting with "b" gets "B". The spelling must be non-empty, or substring throws.
     */
    private List<SortModel> filledData(String[] date){
        List<SortModel> mSortList = new ArrayList<SortModel>();
        
        for(int i=0; i<date.length; i++){  
        	
            SortModel sortModel = new SortModel();
            sortModel.setComName(date[i]);            
           
            String pinyin = characterParser.getSelling(date[i]);          
            
            String sortString = pinyin.substring(0, 1).toUpperCase();
            
            // 正则表达式，判断首字母是否是英文字母
            if(sortString.matches("[A-Z]")){
                sortModel.setSortLetters(sortString.toUpperCase());
            }else{
                sortModel.setSortLetters("#");
            }
            
            mSortList.add(sortModel);
        }
        return mSortList;
        
    }
    
    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * @param filterStr
     */
    private void filterData(String filterStr){
        // An empty filter shows all of SourceDateList; otherwise a row is kept if its name
        // contains the text or its pinyin spelling starts with the text in lower or upper case.
        // With an empty filter the list is SourceDateList itself, so the sort below reorders the
        // source list in place, and sortAdapter must exist, which needs at least one name.
        List<SortModel> filterDateList = new ArrayList<SortModel>();
        if(TextUtils.isEmpty(filterStr)){
        	filterDateList = SourceDateList;
        }else{
            filterDateList.clear();
            for(SortModel sortModel : SourceDateList)
            {
                String name = sortModel.getComName();
                if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toLowerCase()) || characterParser.getSelling(name).startsWith(filterStr.toUpperCase())){
                	filterDateList.add(sortModel);
                }
            }
        }
        
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        sortAdapter.updateListView(filterDateList);
    }
	
	

	public void updateQueryExpress(int position) {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Sends cityno and a sign field, where the sign is RSA.encrypt of "key=value&" pairs built
	 * from the sorted key names, skipping absent values; for city 12 that string is "cityno=12&".
	 * Returns a map whose "data" holds the reply's data string, or, if any step fails, only an
	 * "exception" entry with the error text.
	 */
	private Map<String,String> getData(String cityNo, Context context)
	{
		Map<String,String> return_map = new HashMap<String, String>();
		try
		{

			// Keys are lower-cased and sorted so the signed string lists them in a fixed order;
			// here there is only one key.
			String[] arr=new String[]{"CityNo".toLowerCase()};
			Arrays.sort(arr);
			String url ="";

			url = "http://203.0.113.10:8006/Account/GetDistrict/";
			
			AjaxHandler ajxaManager = new AjaxHandler(url,"utf-8");
			Map<String, String> map = new HashMap<String, String>();
			map.put("CityNo".toLowerCase(), cityNo);
			String temp_sign = "";
			
			for(int i = 0;i<arr.length;i++)
			{	
				if(map.get(arr[i]) != "" && map.get(arr[i]) != null)
					temp_sign = temp_sign + arr[i] + "=" + map.get(arr[i])+"&";
			}
			
			map.put("sign", RSA.encrypt(temp_sign));
			
			String result = ajxaManager.post(map);
			
			return_map.put("data", new JSONObject(result).getString("data"));
		
		} catch (Exception e) {
			return_map.put("exception", e.toString());
		}
			
		return return_map;

	}
	
	// 定义监听类
	class ComItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Returns the name of the tapped row with result code 2, taking the position as an index
		 * into comInfoList.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent mIntent = new Intent();
			mIntent.putExtra("com_name", comInfoList.get(position).getComName());
			setResult(2, mIntent);
			LogisticsBusChoose.this.finish();		
		}					
	}
	
	

	/**
	 * Keeps tvInitial showing the group of the top visible row while the list scrolls.
	 */
	class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
							
			if (alwaysName.length > 0) {
				// The header shows the group of the row as shown: '*' for the rows in server
				// order, else the row's sort letter. Before initViews sets sortAdapter, the top row
				// is one in server order.
				String initial = "*";
				if (sortAdapter != null) {
					// getSectionForPosition gives the section as a character code, which is cast
					// back to a char here; a top row from the sorted part with sort letter "Q"
					// shows "Q".
					initial = String.valueOf((char) sortAdapter.getSectionForPosition(firstVisibleItem));
				}
				
			
				char c = initial.toCharArray()[0];			
				// A letter with its own case shows itself with no background; any other character,
				// including '*', '#' and a letter without a case, clears the text and shows the
				// always_use drawable instead.
				switch (c) {
				case 'a':
				case 'A':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("A");
					break;
				case 'b':
				case 'B':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("B");
					break;
				case 'c':
				case 'C':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("C");
					break;
				case 'd':
				case 'D':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("D");
					break;
				case 'e':
				case 'E':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("E");
					break;
				case 'f':
				case 'F':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("F");
					break;
				case 'g':
				case 'G':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("G");
					break;
				case 'h':
				case 'H':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("H");
					break;
				case 'j':
				case 'J':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("J");
					break;
				case 'k':
				case 'K':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("K");
					break;
				case 'l':
				case 'L':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("L");
					break;
				case 'm':
				case 'M':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("M");
					break;
				case 'n':
				case 'N':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("N");
					break;
				case 'o':
				case 'O':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("O");
					break;
				case 'p':
				case 'P':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("P");
					break;
				case 'q':
				case 'Q':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("Q");
					break;
				case 'r':
				case 'R':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("R");
					break;
				case 's':
				case 'S':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("S");
					break;
				case 't':
				case 'T':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("T");
					break;
				case 'u':
				case 'U':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("U");
					break;
				case 'X':
				case 'x':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("X");
					break;
				case 'y':
				case 'Y':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("Y");
					break;
				case 'z':
				case 'Z':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("Z");
					break;
				default:
					tvInitial.setText("");
					tvInitial.setBackgroundResource(R.drawable.always_use);
					break;
				}

				if (lvLogisticsList.getLastVisiblePosition() == comInfoList.size()) {
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("Z");
				}

			}

		}

	}
		
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (comInfoList != null) {
			comInfoList.clear();
		}
		
		if (SourceDateList != null) {
			SourceDateList.clear();
		}

	}
	
	//上传小区码异步
		class MyAsync extends AsyncTask<Void, Void, String>{

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
			}

			@Override
			protected String doInBackground(Void... params) {
				SharedPreferences loginData1 = getSharedPreferences("LoginInfo",
						MODE_PRIVATE);
				String PhoneNo = loginData1.getString("PhoneNo", "");
				 AccessInterface.ChangeUserInfo(PhoneNo, "", "", "", "",
						 ParameterConfig.VillageNo, "");
				return "";
			}
			
			
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			}
			
		}
		

}
