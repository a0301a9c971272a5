/*
 * Collects a waybill number and a carrier name, then opens LogisticsInfoActivity to show the
 * tracking. The number can be typed, scanned through CaptureActivity (request 10) or picked from a
 * history dropdown, and the carrier comes from CompanyChoiceActivity (request 20). On query, the
 * carrier name is matched against the com_name array to get the code at the same index of com_id.
 * The number and name are then saved through DBManager before the info screen starts. Each focus
 * change on the number field reloads the history from the database and trims it to
 * ParameterConfig.HisRecordCount.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.controller.CheckInternet;
import com.obnorio.hanetong.model.ParameterConfig;
import com.obnorio.hanetong.web_service.DBManager;
import com.obnorio.hanetong.web_service.ExpressInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *物流查询界面
 */
public class LogisticsQueryActivity extends Activity {
	ImageButton findIb,ib_comapnychoice,ib_orderNo;
	AutoCompleteTextView et_orderNo;
	TextView et_comapnychoice;
	private DBManager dbManager;
	List<PackageInfo> list;

	int position=0;
	//物流公司index
	int companyIndex=0;
	// 快递物流信息
	private ArrayList<ExpressInfo> ExpInfo = new ArrayList<ExpressInfo>();
	private ArrayList<ExpressInfo> infoList = new ArrayList<ExpressInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_query);

		init();
	}

	private void init() {
		list=new ArrayList<PackageInfo>();
		findIb=(ImageButton) findViewById(R.id.logistics_find);
		ib_comapnychoice=(ImageButton) findViewById(R.id.logistics_ib_comapnychoice);
		ib_orderNo=(ImageButton) findViewById(R.id.logistics_ib_orderNo);
		//扫描单号
		ib_orderNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(LogisticsQueryActivity.this,
						CaptureActivity.class);
				// Request code 10 is what onActivityResult uses to treat the reply as a scanned
				// number.
				startActivityForResult(openCameraIntent, 10);
			}
		});
		// 初始化数据库对象
		dbManager = new DBManager(this);
		//订单号输入框
		et_orderNo=(AutoCompleteTextView)findViewById(R.id.logistics_edt_orderNo);
		//公司选择框
		et_comapnychoice=(TextView) findViewById(R.id.logistics_et_comapnychoice);
		//历史单号自动完成
		initAutoComplete(et_orderNo);
		// 设置点击历史记录自动完成输入框事件
		et_orderNo.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				infoList.clear();
				// A picked suggestion is a number saved earlier, so its first stored row supplies
				// the carrier name shown in the carrier field.
				infoList = dbManager.searchData(
						(String) arg0.getAdapter().getItem(arg2));
				et_comapnychoice.setText(infoList.get(0).ExpName);
			}
		});

		// 设置点击事件
		et_orderNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing focus fires the focus listener with hasFocus false, which reloads the
				// history without opening the dropdown.
				arg0.clearFocus();
			}
		});
		//公司选择
		et_comapnychoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),
						CompanyChoiceActivity.class);
				startActivityForResult(intent, 20);
			}
		});
		ib_comapnychoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),
						CompanyChoiceActivity.class);
				startActivityForResult(intent, 20);
			}
		});
		//查询监听
		findIb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//检查网络
				if (!CheckInternet.IsHaveInternet(LogisticsQueryActivity.this)) {
					Toast.makeText(getApplicationContext(), R.string.Net_Unavailable, Toast.LENGTH_LONG).show();
				}else {
					int j=-1;
					String logitName=null;
					try {
						//获取物流公司名称，与公司名称列表比对，取得对应的公司代码进行网络请求
						logitName=et_comapnychoice.getText().toString().trim();
						if (logitName.equals("")) {
							Toast.makeText(getApplicationContext(), "物流信息不能为空!", Toast.LENGTH_SHORT).show();
							return;
						}
						// The two arrays are parallel: the name at index i pairs with the code at
						// index i.
						String[] arr=getResources().getStringArray(R.array.com_name);
						String[] arr_id=getResources().getStringArray(R.array.com_id);
						// A match sets j and companyIndex and stops the loop. Every entry that
						// does not match sets j again: to −1 (with companyIndex 69) if the text is
						// the fixed name, otherwise to −2. So without a match, j holds the value
						// from the last entry compared; for the fixed name that gives −1 and icon
						// index 69.
						for (int i = 0; i < arr.length; i++) {
							if (logitName.equals(arr[i])) {
								j=i;
								//点击查询，会根据快递公司来定位图片
								companyIndex=i;
								break;
							}else if (logitName.equals("瀚E通")) {
								j=-1;
								companyIndex=69;
							}else {
								j=-2;
							}
						}
						if (j==-2) {
							Toast.makeText(getApplicationContext(), "您输入的快递公司名称有误!", Toast.LENGTH_SHORT).show();
							return;
						}else if(j == -1){
							// The fixed name itself is sent in place of a code from arr_id.
							logitName="瀚E通";
						}else {
							logitName=arr_id[j];
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
					et_orderNo.getText().toString().trim();
					if (et_orderNo.getText().toString().trim().equals("")) {
						Toast.makeText(getApplicationContext(), "您输入的单号有误！", Toast.LENGTH_SHORT).show();
					}else {
						//加入历史记录
						saveHistory(et_orderNo.getText().toString().trim(), 
								et_comapnychoice.getText().toString().trim());
						//普通查询--请求网络
						Intent intent=new Intent(LogisticsQueryActivity.this,
								LogisticsInfoActivity.class);
						intent.putExtra("logitName", logitName);
						intent.putExtra("oldlogitName",et_comapnychoice.getText().toString().trim());
						intent.putExtra("oddNum", et_orderNo.getText().toString().trim());
						// Sent as a string because LogisticsInfoActivity reads it with
						// getStringExtra and parses it.
						intent.putExtra("position", ""+companyIndex);
						Toast.makeText(getApplicationContext(), "正在查询", Toast.LENGTH_SHORT).show();
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理扫描结果（在界面上显示）

		if (requestCode == 10 && data != null) {
			String scanResult=data.getExtras().getString("result");
			et_orderNo.setText(scanResult);

		}
		if (requestCode==20 && data != null) {
			String scanResult=data.getExtras().getString("com_name");
			et_comapnychoice.setText(scanResult);
		}
	}

	/**
	 * Layout click handler for the back button, matched by view id.
	 */
	public void finish(View view) {
		if (view.getId()==R.id.logistics_finish) {
			finish();
		}
	}

		/**
		 * Every focus change rebuilds the suggestions from the database, and the dropdown opens
		 * only when focus is gained.
		 */
		private void initAutoComplete(final AutoCompleteTextView auto) {
			auto.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					SearchData(auto);
					if(hasFocus)
					{
						view.showDropDown();
					}
				}
			});
		}

		/**
		 * 填充历史记录
		 */
		private void SearchData(AutoCompleteTextView auto) {
			// The list is replaced by a fresh one from the database, so the clear only affects the
			// old list.
			ExpInfo.clear();
			ExpInfo=dbManager.searchAllData();
			if (ExpInfo.size() > 0) {
				// 历史记录保留已设置的历史记录条数
				int i = 0;
				String longhistory="";
				// Rows past the limit are deleted. For example, with a limit of 3 and 5 rows, i is
				// 1 and 2 for the first two rows, which satisfy i ≤ 5−3 and are deleted; rows 3 to
				// 5 are kept.
				if (ExpInfo.size() > ParameterConfig.HisRecordCount) {
					// 过多的记录直接移除
					for (ExpressInfo info : ExpInfo) {
						i++;
						if (!(i > ExpInfo.size() - ParameterConfig.HisRecordCount)) {
							dbManager.delData(info.ID);
							continue;
						}
						// Each number is put in front of the string, so the last row returned
						// comes first; split drops the trailing empty string left by the final
						// comma.
						longhistory = info.ExpNo + ","+ longhistory;
					}
				} else {
					for (ExpressInfo info : ExpInfo) {
						longhistory = info.ExpNo + ","+ longhistory;
						i++;
					}
				}
				// 重新设置历史记录
				String[] hisArrays = longhistory.split(",");
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						R.layout.simple_dropdown_item_1line, hisArrays);

				// The array is cut to the limit when it is longer, keeping the leading entries.
				if (hisArrays.length > ParameterConfig.HisRecordCount) {
					String[] newArrays = new String[ParameterConfig.HisRecordCount];
					System.arraycopy(hisArrays, 0, newArrays, 0, ParameterConfig.HisRecordCount);

					adapter = new ArrayAdapter<String>(this,
							R.layout.simple_dropdown_item_1line, newArrays);
				}
				auto.setAdapter(adapter);
				// A threshold of 1 starts suggestions after one typed character.
				auto.setThreshold(1);
			}
		}

		/**
		 * 查询完成后保存用户的输入单号和物流公司
		 */
		private void saveHistory(String ExpNo, String ExpName) {
			// A number with no stored row is inserted; otherwise its stored carrier name is
			// updated. Any exception ends the save with nothing reported.
			try {
				infoList.clear();
				infoList=dbManager.searchData(ExpNo);
				if (infoList.size() <= 0) {
					ExpressInfo express_Info=new ExpressInfo();
					express_Info.ExpNo = ExpNo;
					express_Info.ExpName = ExpName;
					infoList.clear();
					infoList.add(express_Info);
					dbManager.add(infoList);
				} else {
					
					dbManager.updateData(ExpNo , ExpName);
				}
			} catch (Exception e) {
			}
		}

}
