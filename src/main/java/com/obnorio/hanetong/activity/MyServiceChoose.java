/*
 * Lets the user pick a service point for a city and hands the choice back to the calling screen.
 * onCreate fetches the points for the cityNum extra through AccessInterface. It fills alwaysName
 * with their names, and fills estateNum and estateAddress with each name's number and address.
 * initViews then builds a list that shows every name twice: first in server order, then sorted by
 * pinyin under letter groups. Tapping a row stores the chosen name, number and address in
 * ParameterConfig statics, may send the number to the server in a background task, and finishes
 * with result code 4 and a com_name extra. A scroll listener keeps the floating letter header in
 * step with the list, and a side bar jumps the list to a letter.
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

public class MyServiceChoose extends Activity {
	/**
	 * Rows behind sortAdapter: the n names in server order, then the same n names with sort
	 * letters, sorted by pinyin. The back button and onDestroy both clear it.
	 */
	private List<SortModel> SourceDateList;
	private ChooseIndexAdapter chooseIndexAdapter;
	private SortAdapter sortAdapter;
	private LogisicsBusListAdapter logisicsBusListAdapter;
	private ListView lvLogisticsList;
	private ListView lvIndex;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	/**
	 * onCreate turns each entry into a map in list, with flags set to "0".
	 */
	private static final String[] DATA = { "*", "A", "B", "C", "D", "F", "G",
			"J", "L", "Q", "S", "T", "X", "Y", "Z" };
	private TextView title_content;
	private ImageButton back;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SideBar sideBar;
	private TextView tvInitial;
	private TextView button;
	private String[] temp1 = {""};
	/**
	 * Names from the server, in server order. It is null until the fetch parses and a zero-length
	 * array when the server sends no data. onScroll and initViews read its length.
	 */
	private String[] alwaysName;
	/**
	 * Service number and address, keyed by service name. If two elements share a name, the last
	 * one's values win; a tapped row looks both up by its name.
	 */
	private Map<String,String> estateNum=new HashMap<String,String>();
	private Map<String,String> estateAddress=new HashMap<String,String>();
	private String[] alwaysPhone = { "4008385225", "11185",
			"400-6789-000", "400-188-8888", "400-821-6789", "400-956-5656",
			"400-827-0270", "021-69777888", "95543", "4008-111-111", "11183" };
	/**
	 * Compared with the last visible position in onScroll.
	 */
	private List<SortModel> comInfoList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_service_choose);
		Intent intent=getIntent();
		String cityNum=intent.getStringExtra("cityNum");
		tvInitial = (TextView) findViewById(R.id.tvInitial);
		lvLogisticsList = (ListView) findViewById(R.id.listView1);
		title_content = (TextView) findViewById(R.id.title_content);
		button = (TextView) findViewById(R.id.left_button);
		// Values of the static mode flag other than 0 and 1 leave the layout's own title in place.
		if (ParameterConfig.ServiceOrDistrict ==1) {
			title_content.setText("\u6211\u7684\u5c0f\u533a");
		} else if (ParameterConfig.ServiceOrDistrict == 0) {
			title_content.setText("\u6211\u7684\u670d\u52a1\u70b9");
		}
		

		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Clears both row lists before closing, as onDestroy also does.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (comInfoList != null) {
					comInfoList.clear();
				}

				if (SourceDateList != null) {
					SourceDateList.clear();
				}

				finish();
			}
		});
		getResources().getStringArray(R.array.com_name);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		sideBar = (SideBar) findViewById(R.id.lvIndex);
		for (int i = 0; i < DATA.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("flags", "0");
			map.put("index", DATA[i]);
			list.add(map);
		}

		// The fetch runs here, before any row exists. A null "data" entry makes the equals call
		// throw. The outer catch then shows the network toast, and alwaysName stays null, so
		// onCreate reaches finish below.
		try {
			Map<String, String> temp = AccessInterface.GetServicePointByCityNo(cityNum);
			// With an empty data string, alwaysName becomes a zero-length array. finish() only
			// queues the close, so the rest of onCreate still runs, with no rows.
			if (temp.get("data").equals("") || temp.get("data").length() == 0) {
				Toast.makeText(this, R.string.no_data, Toast.LENGTH_LONG).show();
				alwaysName = new String[0];
				finish();

			} else {
				JSONArray arry = new JSONArray(temp.get("data"));
				alwaysName = new String[arry.length()];
				for (int i = 0; i < arry.length(); i++) {
					JSONObject json = new JSONObject(arry.get(i).toString());
					
					// A failing field skips only this element. A missing ServiceName leaves the
					// slot null. A missing ServiceNo keeps the name but puts it in neither map. A
					// missing ServiceAddress keeps the name and number but stores no address.
					try {
						alwaysName[i] = json.getString("ServiceName")
								.toString();
						estateNum.put(alwaysName[i], json.getString("ServiceNo").toString());
						estateAddress.put(alwaysName[i], json.getString("ServiceAddress").toString());
					} catch (Exception e) {
						continue;
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();

			Toast.makeText(getApplicationContext(), "\u7f51\u7edc\u5f02\u5e38,\u8bf7\u6c42\u6570\u636e\u5931\u8d25!",
					Toast.LENGTH_LONG).show();
		}

		// Each name is added twice, so comInfoList holds 2n entries. ComItemClickListener
		// indexes into it by list position.
		comInfoList = new ArrayList<SortModel>();
		if (alwaysName != null) {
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
			// initViews sets its own item-click listener on the same ListView. A ListView holds
			// one such listener, so that one replaces ComItemClickListener.
			lvLogisticsList.setOnScrollListener(new MyOnScrollListener());
			lvLogisticsList.setOnItemClickListener(new ComItemClickListener());
			initViews();
		} else {
			finish();
		}

	}


	private void initViews() {

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.lvIndex);
		// Touching a letter on the side bar moves the list to the first row the adapter files
		// under that letter.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {

				// -1 when no row starts with that letter, or there is no row (and no sortAdapter);
				// the list then stays where it is.
				int position = sortAdapter == null ? -1 : sortAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lvLogisticsList.setSelection(position);
				}
			}
		});

		// Tapping a row takes the name from sortAdapter at that position, then looks up number and
		// address by that name. A name absent from the maps leaves both null in ParameterConfig.
		lvLogisticsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						String name =((SortModel) sortAdapter.getItem(position)).getComName();
						Intent mIntent = new Intent();
						mIntent.putExtra("com_name",((SortModel) sortAdapter.getItem(position)).getComName());
						ParameterConfig.ServiceName=name;
						ParameterConfig.ServiceNo=estateNum.get(name);
						ParameterConfig.ServiceAddress=estateAddress.get(name);
		  		        // With DistrictTo at 0, the chosen number is also sent to the server.
		  		        // MyAsync reads ParameterConfig.ServiceNo when it runs, so the statics
		  		        // must be set before execute.
		  		        if(ParameterConfig.DistrictTo==0){
		  		        	new MyAsync().execute();
		  		    	}
		 				// Result code 4 with com_name; finish() does not wait for MyAsync to
		 				// complete.
		 				setResult(4, mIntent);
		 				finish();

					}
				});
		// Builds the 2n rows. Example: names [Xin, An] give rows Xin and An (server order, no
		// letters), then An (A) and Xin (X). With no names, sortAdapter stays null and the list
		// gets no adapter.
		SourceDateList = new ArrayList<SortModel>();
		if (alwaysName.length > 0) {
			for (int i = 0; i < alwaysName.length; i++) {
				SortModel sm = new SortModel();
				sm.setComName(alwaysName[i]);
				SourceDateList.add(sm);
			}
			List<SortModel> listOther = new ArrayList<SortModel>();
			listOther = filledData(alwaysName);
			Collections.sort(listOther, pinyinComparator);
			SourceDateList.addAll(listOther);
			sortAdapter = new SortAdapter(this, SourceDateList);
			lvLogisticsList.setAdapter(sortAdapter);
			lvLogisticsList.setDividerHeight(0);
		}

	}
	
	/**
	 * Works like the one-argument form but also copies phone[i] into each model, so phone needs at
	 * least as many entries as date.
	 */
	private List<SortModel> filledData(String[] date, String[] phone) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setComName(date[i]);
			sortModel.setPhone(phone[i]);
			String sortString = characterParser.getSelling(date[i])
					.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;
	}
	

	/**
	 * Wraps each name in a SortModel whose sort letter is the uppercased first letter of its
	 * pinyin from CharacterParser; a name whose pinyin starts with xin gets X. Anything outside A
	 * to Z becomes "#". Input order is kept, and the caller does the sorting.
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setComName(date[i]);
			String sortString = characterParser.getSelling(date[i])
					.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * Keeps names that contain filterStr or whose pinyin starts with it in lower or upper case,
	 * then gives them to sortAdapter, which must already exist. An empty filter reuses
	 * SourceDateList itself, so the sort below reorders that list in place.
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getComName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toLowerCase())
						|| characterParser.getSelling(name).startsWith(
								filterStr.toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}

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
	 * Posts a city number to the district endpoint. It returns a map with the response's data
	 * field, or with only an exception entry holding the error text when any step fails.
	 */
	private Map<String, String> getData(String str) {
		Map<String, String> return_map = new HashMap<String, String>();
		try {
			// Keys enter the signature in sorted order. With one key the sort changes nothing, but
			// any keys added here stay ordered.
			String[] arr = { "CityNo".toLowerCase() };
			Arrays.sort(arr);
			String FirstUrl = "http://203.0.113.10:8006/Account/GetDistrict/";
			AjaxHandler ajxaManager = new AjaxHandler(FirstUrl, "utf-8");
			Map<String, String> map = new HashMap<String, String>();
			map.put("CityNo".toLowerCase(),str);
			
			// Signature string: sorted non-empty "key=value&" pairs
			String temp_sign = "";
			for (int i = 0; i < arr.length; i++) {
				if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
					temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
				}
			}
			// Example: str 0101 gives temp_sign cityno=0101&, and its encrypted form goes out as
			// sign next to cityno.
			map.put("sign", RSA.encrypt(temp_sign));
			String result = ajxaManager.post(map);
			JSONObject json = new JSONObject(result);
			return_map.put("data", json.getString("data"));
		} catch (Exception e) {
			return_map.put("exception", e.toString());
		}
		return return_map;
	}
	
	/**
	 * Keeps the floating header tvInitial in step with the top visible row of the list.
	 */
	class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// With no names, the header is left as it is.
			if (alwaysName.length > 0) {
				// The header shows the group of the row as shown: '*' for the rows in server
				// order, else the row's sort letter. Before initViews sets sortAdapter, the top row
				// is one in server order.
				String str = "*";
				if (sortAdapter != null) {
					// getSectionForPosition returns a char code, which becomes a one-letter string
					// here.
					str = String.valueOf((char) sortAdapter.getSectionForPosition(firstVisibleItem));
				}
				char prefix = str.toCharArray()[0];
				// The rows in server order, one per name, show the always_use badge, because '*'
				// falls to the default branch.
				if (firstVisibleItem < alwaysName.length) {
					prefix = '*';
				}
				// Letters match in either case. Letters without a case here, such as I, V and W,
				// fall to default like '*' and show the badge with no text.
				switch (prefix) {
				case 'A':
				case 'a':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("A");
					break;
				case 'B':
				case 'b':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("B");
					break;
				case 'C':
				case 'c':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("C");
					break;
				case 'D':
				case 'd':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("D");
					break;
				case 'E':
				case 'e':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("E");
					break;
				case 'F':
				case 'f':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("F");
					break;
				case 'G':
				case 'g':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("G");
					break;
				case 'H':
				case 'h':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("H");
					break;
				case 'J':
				case 'j':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("J");
					break;
				case 'K':
				case 'k':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("K");
					break;
				case 'L':
				case 'l':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("L");
					break;
				case 'M':
				case 'm':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("M");
					break;
				case 'N':
				case 'n':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("N");
					break;
				case 'O':
				case 'o':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("O");
					break;
				case 'P':
				case 'p':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("P");
					break;
				case 'Q':
				case 'q':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("Q");
					break;
				case 'R':
				case 'r':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("R");
					break;
				case 'S':
				case 's':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("S");
					break;
				case 'T':
				case 't':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("T");
					break;
				case 'U':
				case 'u':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("U");
					break;
				case 'X':
				case 'x':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("X");
					break;
				case 'Y':
				case 'y':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("Y");
					break;
				case 'Z':
				case 'z':
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("Z");
					break;
				default:
					tvInitial.setText("");
					tvInitial.setBackgroundResource(R.drawable.always_use);
				}
				// When the last visible position equals comInfoList.size(), which is 2n for n
				// names, the header is set to Z whatever the top row is.
				if (lvLogisticsList.getLastVisiblePosition() == comInfoList
						.size()) {
					tvInitial.setBackgroundResource(0);
					tvInitial.setText("Z");
				}
			}
		}
	}

	/**
	 * Returns the name at the tapped position in comInfoList with result code 2. The position must
	 * be below comInfoList.size().
	 */
	class ComItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent mIntent = new Intent();
			mIntent.putExtra("com_name",
					comInfoList.get(position).getComName());
			setResult(2, mIntent);
			finish();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (comInfoList != null) {
			comInfoList.clear();
		}

		if (SourceDateList != null) {
			SourceDateList.clear();
		}
	}
	
    /**
     * Sends the chosen service number for the logged-in user, off the main thread.
     */
    class MyAsync extends AsyncTask<Void,Void,String>{
    	
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		@Override
		protected String doInBackground(Void... params) {

				// The user is the PhoneNo stored under LoginInfo, or an empty string when none is
				// stored. The five other text fields go out empty.
				SharedPreferences userInfo = getSharedPreferences(
						"LoginInfo", Context.MODE_PRIVATE);
				String userName = userInfo.getString("PhoneNo", "");
				AccessInterface.ChangeUserInfo(userName, "", "", "", "", "",ParameterConfig.ServiceNo);
				return "";
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
    }

}
