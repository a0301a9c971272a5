/*
 * Shows the car brands whose ParentID matches the "cityNum" extra, read from car_type_detail.xml,
 * in a ListView with a letter side bar, and hands the chosen brand back to the caller. onCreate
 * reads the extras and calls ReadCarTypeDetail. It fills alwaysName and the BrandID map, builds
 * comInfoList, and then calls initViews. initViews builds SourceDateList, which holds the names in
 * file order followed by a pinyin-sorted copy, and sets the SortAdapter on the list. A tap ends
 * the activity with result code 2, carrying the "cityName" extra joined to the brand name, plus
 * that brand's ID. While scrolling, the entry in comInfoList at the first visible position decides
 * the letter shown in tvInitial.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.CarInfo;
import com.obnorio.hanetong.controller.CharacterParser;
import com.obnorio.hanetong.controller.PinyinComparator;
import com.obnorio.hanetong.controller.SideBar;
import com.obnorio.hanetong.controller.SortAdapter;
import com.obnorio.hanetong.controller.XmlOperate;
import com.obnorio.hanetong.model.SortModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarTypeDetailActivity extends Activity {

	private CharacterParser characterParser;
	/**
	 * Backing list of sortAdapter, built in initViews; filterData sorts it in place when the
	 * filter is empty.
	 */
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	public void updateQueryExpress(int offset) {
		
	}
	
	private SideBar sideBar;
	private TextView tvInitial,button;
	private ListView lvIndex,lvLogisticsList;
	/**
	 * Each brand name twice, in file order; read by the scroll listener and by
	 * ComItemClickListener by raw list position.
	 */
	private List<SortModel> comInfoList;
	/**
	 * Only used to build the maps in list.
	 */
	private final static String[] DATA = new String[] { "*", "A", "B", "C",
			"D", "F", "G", "J", "L", "Q", "S", "T", "X","Y","Z" };
	
	/**
	 * Brand names in the order ReadCarTypeDetail returned them; its length gates the list setup
	 * and the scroll labelling.
	 */
	private String[] alwaysName;
	private SortAdapter sortAdapter;
	/**
	 * One map per DATA letter, with "flags" set to "0" and "index" set to the letter.
	 */
	private List<Map<String, String>> list=new ArrayList<Map<String, String>>();
	/**
	 * Prefix joined directly, with no separator, to the tapped brand name in the returned
	 * "BrandName" extra.
	 */
	private String FatherName;
	/**
	 * Maps brand name to BrandID; if two brands share a name, the later one in the file wins.
	 */
	private Map<String,String> BrandID=new HashMap<String, String>();

	/**
	 * Returns the name at the tapped position of comInfoList under "com_name" with result code 2.
	 */
	class ComItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				
				Intent mIntent = new Intent();
				mIntent.putExtra("com_name", comInfoList.get(position).getComName());
				
				// 设置结果，并进行传送  
				setResult(2, mIntent);
				finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_type_detail);
		// "cityNum" selects brands by ParentID; "cityName" becomes FatherName.
		Intent it=getIntent();
		String cityNum=it.getStringExtra("cityNum");
		FatherName=it.getStringExtra("cityName");
		tvInitial = (TextView) findViewById(R.id.tvInitial);
		lvLogisticsList=(ListView) findViewById(R.id.listView1);
		button=(TextView)findViewById(R.id.left_button);
		//左上角按钮监听事件
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//清空两个列表后关闭页面
				if(comInfoList!=null)
				{
					comInfoList.clear();
				}
				if(SourceDateList!=null)
				{
					SourceDateList.clear();
				}
				finish();
			}
		});
		getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		sideBar=(SideBar) findViewById(R.id.lvIndex);
		// For DATA's 15 letters this adds 15 maps.
		for(int c=0;c<DATA.length;c++)
		{
			Map<String,String> map=new HashMap<String, String>();
			map.put("flags", "0");
			map.put("index", DATA[c]);
			list.add(map);
		}
		ArrayList<CarInfo> CarTypeDetails=ReadCarTypeDetail(cityNum);
		//取出品牌名称，并记录名称对应的BrandID
		alwaysName=new String[CarTypeDetails.size()];
		for(int j=0;j<CarTypeDetails.size();j++)
		{
			alwaysName[j]=CarTypeDetails.get(j).getBrandName();
			BrandID.put(alwaysName[j], CarTypeDetails.get(j).getBrandID());
		}
        // With 3 brands this holds 6 entries: the 3 names, then the same 3 again.
        comInfoList = new ArrayList<SortModel>();  
		//排序部分
        if(alwaysName!=null)
        {
        	if (alwaysName.length>0) {  
        		//每个名称加入两次
				for(int i=0;i<alwaysName.length;i++)
				{
					SortModel sortModel = new SortModel();  
	                sortModel.setComName(alwaysName[i]);  
	                comInfoList.add(sortModel);
				}
				for (int i = 0; i < alwaysName.length; i++) {
					SortModel comInfoModel = new SortModel();

					comInfoModel.setComName(alwaysName[i]);
					comInfoList.add(comInfoModel);
				}
			}
        	//监听滚动
        	lvLogisticsList.setOnScrollListener(new MyOnScrollListener());
        	//监听点击
	     	lvLogisticsList.setOnItemClickListener(new ComItemClickListener()); 
			// initViews sets another item click listener on lvLogisticsList; a ListView keeps one,
			// so that one takes the place of ComItemClickListener.
			initViews();   
        }
        else
		{
			finish();
		}
	}

	/**
	 * Wires the side bar and the tap handler, then builds the adapter; it needs alwaysName already
	 * filled by onCreate.
	 */
	private void initViews() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.lvIndex);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 没有品牌时没有列表可移动
				if (sortAdapter == null) {
					return;
				}
				// 该字母首次出现的位置
				int position = sortAdapter.getPositionForSection(s.charAt(0));
				// The adapter returns -1 when it has no position for the touched letter, and the
				// list then stays where it is.
				if (position != -1) {
					lvLogisticsList.setSelection(position);
				}

			}
		});
		lvLogisticsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//这里要利用adapter.getItem(position)来获取当前position所对应的对象
				String BrandName=((SortModel)sortAdapter.getItem(position)).getComName();
				// The name is read through the adapter, so it matches the row as displayed,
				// including after filterData reorders it.
				Intent mIntent = new Intent();
				mIntent.putExtra("BrandName", FatherName+BrandName);
				// If the name is not a key in BrandID, this puts null.
				mIntent.putExtra("BrandID", BrandID.get(BrandName));
				// 设置结果，并进行传送  
				setResult(2, mIntent);
				finish();
			}
		});

		// Names in file order first, then the pinyin-sorted copy from filledData, so with n brands
		// the adapter shows 2n rows.
		SourceDateList = new ArrayList<SortModel>();

		// With no brands no adapter is made and sortAdapter stays null, which the side bar
		// listener checks for.
		if (alwaysName.length > 0) {
			for(int i=0;i<alwaysName.length;i++)
			{
				SortModel sortModel = new SortModel();  
                sortModel.setComName(alwaysName[i]);  
                SourceDateList.add(sortModel);
			}
			ArrayList<String> listName=new ArrayList<String> ();
			List<SortModel> listOther=filledData(alwaysName);
			// Only the second block is sorted; the first block keeps the file order.
			Collections.sort(listOther, pinyinComparator);
			SourceDateList.addAll(listOther);
			sortAdapter = new SortAdapter(this, SourceDateList);
			lvLogisticsList.setAdapter(sortAdapter);
			lvLogisticsList.setDividerHeight(0);
		}

	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(String[] date,String[] phone) {
		// Same as filledData(String[]), but also copies phone[i]; phone must be at least as long
		// as date.
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setComName(date[i]);
			sortModel.setPhone(phone[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			// Needs a non-empty result from getSelling, since substring(0, 1) throws on an empty
			// string; a first character outside A–Z, such as a digit, gives "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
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
	 * Builds one SortModel per name, with the upper-cased first pinyin letter as its sort letter,
	 * or "#" otherwise.
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setComName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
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
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// An empty or null filter uses SourceDateList itself, so the sort below reorders the
		// adapter's backing list in place.
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String comName = sortModel.getComName();
				// A row matches if its name contains the filter, or if its pinyin starts with the
				// filter in lower or upper case; for "b", pinyin "benchi" matches.
				if (comName.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(comName).startsWith(
								filterStr.toLowerCase())
						|| characterParser.getSelling(comName).startsWith(
								filterStr.toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// Needs sortAdapter set by initViews; with no brands it is null.
		sortAdapter.updateListView(filterDateList);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any menu items.
		return true;
	}
	/**
	 * Scans the file text as a string, not with an XML parser, and keeps items whose ParentID
	 * equals ParentID; a null ParentID matches nothing.
	 */
	public ArrayList<CarInfo> ReadCarTypeDetail(String ParentID)
	{
		ArrayList<CarInfo> CarTypeDetails=new ArrayList<CarInfo>();
		int fromIndex=0;
		try
		{
			// The only call in the try that can throw IOException; if it fails, the stack trace is
			// printed and an empty list is returned.
			String out=XmlOperate.OpenFile("car_type_detail.xml", this);
			while(true)
			{
				// If no further item is found, tempfromIndex is -1 and the substring below throws
				// StringIndexOutOfBoundsException, which the catch does not handle.
				int tempfromIndex=out.indexOf("<CarItem BrandID=\"", fromIndex);
				int templastIndex=out.indexOf("/>", tempfromIndex);
				// The item text spans from the tag start through the closing "/>".
				String item=out.substring(tempfromIndex,templastIndex+2);
				
				CarInfo carType=new CarInfo();
				//依次取出引号中的BrandID、ParentID、BrandName
				int itemfromIndex=item.indexOf("\"")+1;
				int itemlastIndex=item.indexOf("\"", itemfromIndex);
				carType.setBrandID(item.substring(itemfromIndex,itemlastIndex));
				itemfromIndex=item.indexOf("\"", itemlastIndex+1)+1;
				itemlastIndex=item.indexOf("\"", itemfromIndex);
				carType.setParentID(item.substring(itemfromIndex,itemlastIndex));
				itemfromIndex=item.indexOf("\"", itemlastIndex+1)+1;
				itemlastIndex=item.indexOf("\"", itemfromIndex);
				carType.setBrandName(item.substring(itemfromIndex,itemlastIndex));
				if(carType.getParentID().equals(ParentID))
				{
					CarTypeDetails.add(carType);
				}
				// The next search starts just past this item's "/>".
				fromIndex=templastIndex+2;
				int begin=fromIndex;
				// The loop ends only if "</Cars>" (7 characters) starts within the next 9
				// characters; "\r\n</Cars>" fits exactly. If fewer than 9 characters remain,
				// substring throws.
				int end=fromIndex+9;
				String temp=out.substring(begin,end);
				if(temp.indexOf("</Cars>")>=0)
				{
					break;
				}
			}
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return CarTypeDetails;
	}
	//滚动时按首个可见项更新首字母标签
		class MyOnScrollListener implements AbsListView.OnScrollListener {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			/**
			 * Labels tvInitial with the first character of comInfoList's name at firstVisibleItem,
			 * matched case-insensitively, not with the adapter's row.
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// With no brands there is nothing to label.
				if (alwaysName.length > 0) {
					String model = null;

					if (comInfoList.get(firstVisibleItem) != null) {
						model = comInfoList.get(firstVisibleItem)
								.getComName();
					}

					char firstLetter = model.toCharArray()[0];
					
					// Latin letters map to their upper-case form with no background; I, V and W
					// have no case, so they fall to the default.
					switch (firstLetter) {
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
					// Any other first character, such as a Chinese character or a digit, clears
					// the text and shows the always_use drawable.
					default:
						tvInitial.setText("");
						tvInitial.setBackgroundResource(R.drawable.always_use);
						break;
					}
					//当lvLogisticsList最后一个可见position等于comInfoList的数量时，直接显示Z
					if(lvLogisticsList.getLastVisiblePosition()==comInfoList.size())
					{
						// When the last visible position equals comInfoList's size, "Z" replaces
						// whatever letter the switch set.
						tvInitial.setBackgroundResource(0);
						tvInitial.setText("Z");
					}
				}

			}
		}
	}
