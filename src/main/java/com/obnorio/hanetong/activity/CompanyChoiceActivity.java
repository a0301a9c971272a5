/*
 * Shows a list of courier companies to pick from, with eleven common companies pinned at the top
 * and the companies from the com_name and com_phone resource arrays after them. onCreate fills
 * comInfoList, hooks the scroll listener and then calls initViews, which builds SourceDateList and
 * the sort adapter and installs the click listener that is actually used. A click returns the
 * company name under "com_name" with result code 2 and finishes the activity. While scrolling, the
 * name in the top visible row is turned into pinyin by getPinYin, and its initial is shown in
 * tvInitial. Touching the side bar jumps to the first row for that letter.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.controller.CharacterParser;
import com.obnorio.hanetong.controller.ChooseIndexAdapter;
import com.obnorio.hanetong.controller.CompanySortAdapter;
import com.obnorio.hanetong.controller.LogisicsBusListAdapter;
import com.obnorio.hanetong.controller.PinyinComparator;
import com.obnorio.hanetong.controller.SideBar;
import com.obnorio.hanetong.model.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/*快递公司选择*/
//继承Activity
public class CompanyChoiceActivity extends Activity implements View.OnClickListener {
	/**
	 * Index letters; onCreate turns each one into a map in list, with "flags" set to "0" and
	 * "index" set to the letter.
	 */
	private static final String[] DATA = { "*", "A", "B", "C", "D", "F", "G",
			"J", "L", "Q", "S", "T", "X", "Y", "Z" };

	private TextView tvInitial;// 首字母视图
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();// 数据map
	private LogisicsBusListAdapter logisicsBusListAdapter;// 快递公司适配器
	private ListView lvLogisticsList;// 列表视图
	private List<SortModel> comInfoList;// 快递公司信息
	private String[] temp1 = { "" };

	//更新快递列表信息
	public void updateQueryExpress(int index) {
	}

	private SideBar sideBar;// 索引列表
	private ListView lvIndex;// 列表视图
	private ChooseIndexAdapter chooseIndexAdapter;// 索引适配器
	private CompanySortAdapter sortAdapter;// 快递公司适配器
	private CharacterParser characterParser;// 汉字转拼音
	/**
	 * The adapter's rows: the eleven common entries in fixed order, then the resource entries
	 * sorted by pinyin. onScroll and filterData both rely on this layout.
	 */
	private List<SortModel> SourceDateList;// 数据
	private PinyinComparator pinyinComparator;// 比较器
	//快递常用名称
	private String[] alwaysName = { "瀚E通", "邮政国内小包", "宅急送", "天天快递", "韵达快递",
			"百世汇通", "中通速递", "圆通速递", "申通快递", "顺丰速运", "EMS" };
	//快递常用电话
	private String[] alwaysPhone = { "4000000000", "11185", "400-6789-000",
			"400-188-8888", "400-821-6789", "400-956-5656", "400-827-0270",
			"021-69777888", "95543", "4008-111-111", "11183" };

	//快递常用图片
	private int[] alwaysImage = { R.drawable.blackwhite, R.drawable.c62, R.drawable.c68, R.drawable.c52, R.drawable.c60, R.drawable.c8, R.drawable.c64, R.drawable.c59,R.drawable.c46, R.drawable.c49, R.drawable.c18 };
	//快递公司图片
	private int[] comImage = { R.drawable.c1, R.drawable.c2, R.drawable.c3, R.drawable.c4, R.drawable.c5, R.drawable.c6, R.drawable.c7, R.drawable.c8, R.drawable.blackwhite, R.drawable.blackwhite, R.drawable.blackwhite, R.drawable.c12, R.drawable.c13, R.drawable.blackwhite, R.drawable.blackwhite, R.drawable.c16, R.drawable.c17, R.drawable.c18, R.drawable.blackwhite, R.drawable.c20, R.drawable.c21, R.drawable.blackwhite, R.drawable.blackwhite, R.drawable.c24, R.drawable.blackwhite, R.drawable.c26, R.drawable.blackwhite, R.drawable.c28, R.drawable.c29, R.drawable.blackwhite, R.drawable.c31, R.drawable.c32, R.drawable.c33, R.drawable.c34, R.drawable.c35, R.drawable.c36, R.drawable.c37, R.drawable.c38, R.drawable.c39, R.drawable.c40, R.drawable.c41, R.drawable.c42, R.drawable.c43, R.drawable.blackwhite, R.drawable.c45, R.drawable.c46, R.drawable.c47, R.drawable.c48, R.drawable.c49, R.drawable.c50, R.drawable.c51, R.drawable.c52, R.drawable.c53, R.drawable.blackwhite, R.drawable.c55, R.drawable.blackwhite, R.drawable.c57, R.drawable.c58, R.drawable.c59, R.drawable.c60, R.drawable.blackwhite, R.drawable.c62, R.drawable.blackwhite, R.drawable.c64, R.drawable.c65, R.drawable.blackwhite, R.drawable.blackwhite, R.drawable.c68, R.drawable.c69, R.drawable.blackwhite};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_companychoice);// 设置当前活动的布局
		super.onCreate(savedInstanceState);// 调用父类的同名方法
		tvInitial = (TextView) findViewById(R.id.tvInitial);
		getResources().getStringArray(R.array.com_name);// 获取字符串数组资源
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 设置当前软键盘的操作模式
		sideBar = (SideBar) findViewById(R.id.lvIndex);// 查找当前活动界面的索引列表
		
		// Builds one map per DATA letter, in DATA order.
		for (int i = 0; i < DATA.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("flags", "0");
			map.put("index", DATA[i]);
			list.add(map);
		}
		
		comInfoList = new ArrayList<SortModel>();
		// comInfoList keeps the 11 common entries first, then the resource entries in resource
		// order; ComItemClickListener indexes it by list position.
		for (int i = 0; i < alwaysName.length; i++) {
			// alwaysName, alwaysPhone and alwaysImage are read at the same index, so all three
			// must keep the same length; initViews and onScroll hard-code that length as 11.
			SortModel sm = new SortModel();
			sm.setComName(alwaysName[i]);
			sm.setPhone(alwaysPhone[i]);
			sm.setBmpData(alwaysImage[i]);
			comInfoList.add(sm);
		}
		String[] comName = getResources().getStringArray(R.array.com_name);// 获取字符串数组资源
		String[] comPhone = getResources().getStringArray(R.array.com_phone);// 获取字符串数组资源
		// comPhone and comImage are read with comName's index, so both must be at least as long as
		// the com_name resource, or this loop throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < comName.length; i++) {
			SortModel comInfo = new SortModel();
			comInfo.setComName(comName[i]);
			comInfo.setPhone(comPhone[i]);
			comInfo.setBmpData(comImage[i]);
			comInfoList.add(comInfo);
		}
		
		lvLogisticsList = (ListView) findViewById(R.id.listView1);// 查找当前活动界面的ListView列表
		// The scroll listener reads sortAdapter, which is null until initViews runs, and onScroll
		// handles that case.
		lvLogisticsList.setOnScrollListener(new MyOnScrollListener());// 设置列表的滚动监听器
		// initViews later sets another listener on the same ListView, which replaces this one, so
		// clicks end up resolved through sortAdapter.
		lvLogisticsList.setOnItemClickListener(new ComItemClickListener());// 设置列表项点击监听器
		
		// Must come after lvLogisticsList is found, because initViews sets that list's adapter and
		// click listener.
		initViews();
	}

	class MyOnScrollListener implements AbsListView.OnScrollListener {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The letter comes from the row as shown, the sorted list of sortAdapter; before
			// initViews sets it, the top row is a common company.
			String pinyin = "*";
			if (sortAdapter != null) {
				pinyin = getPinYin(((SortModel) sortAdapter.getItem(firstVisibleItem))
						.getComName());
			}
			// Takes the first pinyin character of the top row's name; for example "申通快递" gives
			// "shentongkuaidi", so 's' and the label "S".
			char ch = pinyin.toCharArray()[0];// 拼音
			// Positions 0 to 10 hold the common entries, so their label is forced to '*'. '*'
			// falls to the default case, which clears the text and shows the always_use drawable.
			if (firstVisibleItem < 11) {
				ch = '*';
			}
			// Letters without a case here, such as I, V and W, as well as digits and '*', go to
			// the default branch.
			switch (ch) {
			case 'A':
			case 'a':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("A");// 设置显示的文本
				break;
			case 'B':
			case 'b':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("B");// 设置显示的文本
				break;
			case 'C':
			case 'c':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("C");// 设置显示的文本
				break;
			case 'D':
			case 'd':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("D");// 设置显示的文本
				break;
			case 'E':
			case 'e':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("E");// 设置显示的文本
				break;
			case 'F':
			case 'f':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("F");// 设置显示的文本
				break;
			case 'G':
			case 'g':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("G");// 设置显示的文本
				break;
			case 'H':
			case 'h':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("H");// 设置显示的文本
				break;
			case 'J':
			case 'j':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("J");// 设置显示的文本
				break;
			case 'K':
			case 'k':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("K");// 设置显示的文本
				break;
			case 'L':
			case 'l':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("L");// 设置显示的文本
				break;
			case 'M':
			case 'm':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("M");// 设置显示的文本
				break;
			case 'N':
			case 'n':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("N");// 设置显示的文本
				break;
			case 'O':
			case 'o':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("O");// 设置显示的文本
				break;
			case 'P':
			case 'p':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("P");// 设置显示的文本
				break;
			case 'Q':
			case 'q':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("Q");// 设置显示的文本
				break;
			case 'R':
			case 'r':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("R");// 设置显示的文本
				break;
			case 'S':
			case 's':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("S");// 设置显示的文本
				break;
			case 'T':
			case 't':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("T");// 设置显示的文本
				break;
			case 'U':
			case 'u':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("U");// 设置显示的文本
				break;
			case 'X':
			case 'x':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("X");// 设置显示的文本
				break;
			case 'Y':
			case 'y':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("Y");// 设置显示的文本
				break;
			case 'Z':
			case 'z':
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("Z");// 设置显示的文本
				break;
			default:
				tvInitial.setText("");// 设置显示的文本
				tvInitial.setBackgroundResource(R.drawable.always_use);
				break;
			}
			// When the last visible position equals comInfoList.size(), the label is forced to "Z"
			// whatever the top row is.
			if (lvLogisticsList.getLastVisiblePosition() == comInfoList.size()) {
				tvInitial.setBackgroundResource(0);
				tvInitial.setText("Z");// 设置显示的文本
			}
		}
	}

	//列表项点击监听器
	class ComItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent mIntent = new Intent();
			// Looks up by comInfoList position, so the name is right only while the rows follow
			// comInfoList order.
			mIntent.putExtra("com_name", comInfoList.get(position)
					.getComName());
			// The caller gets result code 2 and reads the chosen name from the "com_name" extra.
			setResult(2, mIntent);// 设置该活动的结果码和返回的intent
			finish();// 结束当前的活动
		}
	}

	//返回
	public void companychoice_finish(View v) {
		switch (v.getId()) {
		case R.id.companychoice_finish:
			// Empties both lists before finishing; onDestroy repeats the clear, which does nothing
			// on an already empty list.
			if (comInfoList != null) {
				comInfoList.clear();
			}
			if (SourceDateList != null) {
				SourceDateList.clear();
			}
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears after super.onDestroy so the model lists do not keep entries once the activity is
		// gone.
		if (comInfoList != null) {
			comInfoList.clear();
		}
		if (SourceDateList != null) {
			SourceDateList.clear();
		}
	}

	private void initViews() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.lvIndex);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = sortAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lvLogisticsList.setSelection(position);
				}
			}
		});

		lvLogisticsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position is looked up in the adapter's list, because resource
						// entries are sorted here and no longer match comInfoList order.
						String comName = ((SortModel) sortAdapter
								.getItem(position)).getComName();
						Intent mIntent = new Intent();
						mIntent.putExtra("com_name", comName);
						setResult(2, mIntent);// 设置该活动的结果码和返回的intent
						finish();// 结束当前的活动
					}
				});
		SourceDateList = new ArrayList<SortModel>();
		// The 11 here must match the length of alwaysName, alwaysPhone and alwaysImage.
		for (int i = 0; i < 11; i++) {
			SortModel sm = new SortModel();
			sm.setComName(alwaysName[i]);
			sm.setPhone(alwaysPhone[i]);
			sm.setBmpData(alwaysImage[i]);
			SourceDateList.add(sm);
		}
		List<SortModel> listOther = new ArrayList<SortModel>();
		listOther = filledData(
				getResources().getStringArray(R.array.com_name),
				getResources().getStringArray(R.array.com_phone), comImage);
		// Only the resource entries are sorted; the common entries stay unsorted at the top.
		Collections.sort(listOther, pinyinComparator);
		SourceDateList.addAll(listOther);
		sortAdapter = new CompanySortAdapter(this, SourceDateList);
		lvLogisticsList.setAdapter(sortAdapter);
		lvLogisticsList.setDividerHeight(0);
	}

	/**
	 * Same as the three-argument filledData but sets no image. phone must be at least as long as
	 * date.
	 */
	private List<SortModel> filledData(String[] date,String[] phone) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setComName(date[i]);
			sortModel.setPhone(phone[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			// Uses the first letter of getSelling, uppercased, as the section; for example "申通"
			// gives "S", and a name whose pinyin starts with a non-letter gets "#".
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
	 * Builds one SortModel per name with phone, image and section letter. phone and img must each
	 * be at least as long as date.
	 */
	private List<SortModel> filledData(String[] date,String[] phone,int[] img) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setComName(date[i]);
			sortModel.setPhone(phone[i]);
			sortModel.setBmpData(img[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			// Same section rule as the other overload: a letter A to Z is kept, and anything else
			// becomes "#".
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

	private void filterData(String filterStr) {//根据字段过滤内容
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {//字段为空
			// With an empty filter this is SourceDateList itself, not a copy, so the sort below
			// reorders SourceDateList. The common entries then lose their fixed top position.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getComName();
				// Keeps a row if its name contains filterStr, or if its pinyin starts with
				// filterStr in lower or upper case. If getSelling gives "shentongkuaidi", both
				// "shen" and "SHEN" match through the lowercase form.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toLowerCase())||characterParser.getSelling(name).startsWith(
										filterStr.toUpperCase())){//名称包含该字段或拼音以该字段开头
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The sorted result replaces the adapter's rows.
		sortAdapter.updateListView(filterDateList);//更新列表内容
	}

	//字符转换成拼音
	public static String getPinYin(String src) {
		char[] t1 = null;
		// Builds the result character by character. Chinese characters become toneless lowercase
		// pinyin with "ü" written as v, and other characters are copied as they are; "EMS" stays
		// "EMS".
		t1 = src.toCharArray();// 把字符串转换成数组
		String[] t2 = new String[t1.length];
		HanyuPinyinOutputFormat t3 = new HanyuPinyinOutputFormat();// 设置汉字拼音输出格式
		t3.setCaseType(HanyuPinyinCaseType.LOWERCASE); // 指定输出小写
		t3.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// 这里指定不要声调
		t3.setVCharType(HanyuPinyinVCharType.WITH_V);// “ü”用v代替
		String t4 = "";
		int t0 = t1.length;
		try {
			for (int i = 0; i < t0; i++) {
				// Tests one character against the CJK range U+4E00 to U+9FA5.
				if (java.lang.Character.toString(t1[i]).matches(
						"[\\u4E00-\\u9FA5]+")) {// 判断是否为汉字
					t2 = PinyinHelper.toHanyuPinyinStringArray(t1[i], t3);// 将汉字的几种全拼都存到t2数组中
					// A character with several readings keeps only its first one.
					t4 += t2[0];// 取出该汉字全拼的第一种读
				} else { // 如果不是中文直接添加
					t4 += java.lang.Character.toString(t1[i]);
				}
			}
			return t4;
		} catch (BadHanyuPinyinOutputFormatCombination e1) {
			e1.printStackTrace();
		}
		return t4;
	}

	//返回
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only login_reback_btn is handled, and it finishes through back; other ids are ignored.
		switch (v.getId()) {
		case R.id.login_reback_btn:
			back(v);// 返回
			break;
		default:
			break;
		}
	}
}
