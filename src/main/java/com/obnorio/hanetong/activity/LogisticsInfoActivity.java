/*
 * Shows the tracking history of one waybill. onCreate reads the carrier code, display name,
 * waybill number and carrier position from the launching intent, fills the header and starts
 * MyAsync. That task downloads a results page, cuts each entry out of the HTML into a PackageInfo,
 * and posts the batch as message 0 to handler. The handler appends the batch to the list that the
 * adapter also holds, then refreshes the view on the main thread. The retry button clears that
 * list and runs a new task with the same code and number.
 */
package com.obnorio.hanetong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.PackageInfo;
import com.obnorio.hanetong.controller.CheckInternet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.params.BasicHttpParams;

/**
 * 物流信息界面
 * 
 */
public class LogisticsInfoActivity extends Activity {
	TextView busName;
	TextView busNum;
	ImageView busIcon;
	ListView listView;
	/**
	 * logitName is the carrier code sent in the request and oddNum the waybill number; the retry
	 * button reuses both.
	 */
	String logitName,oddNum;
	/**
	 * One list instance is shared by the handler, the adapter and the retry button, and only
	 * main-thread code changes it.
	 */
	List<PackageInfo> list;
	LogisInfoAdapter adapter;
	RelativeLayout rLayout;
	LinearLayout loadingLayout;
	/**
	 * Holds the whole decoded body of the last response the task read.
	 */
	private String content;
	/**
	 * Gets two lines per parsed entry from every task run since onCreate, because it is never
	 * cleared; its text becomes the task result.
	 */
	private StringBuilder sbResult;
	
	/**
	 * Icon per carrier position, indexed by the "position" extra; it has 70 entries (0–69). Where
	 * a carrier icon exists, index n−1 holds cn, for example index 15 is c16, and the other slots
	 * hold blackwhite, including index 69.
	 */
	int[] is = {R.drawable.c1, R.drawable.c2, R.drawable.c3, R.drawable.c4,
			R.drawable.c5, R.drawable.c6, R.drawable.c7, R.drawable.c8,
			R.drawable.blackwhite, R.drawable.blackwhite,
			R.drawable.blackwhite, R.drawable.c12, R.drawable.c13,
			R.drawable.blackwhite, R.drawable.blackwhite, R.drawable.c16,
			R.drawable.c17, R.drawable.c18, R.drawable.blackwhite,
			R.drawable.c20, R.drawable.c21, R.drawable.blackwhite,
			R.drawable.blackwhite, R.drawable.c24, R.drawable.blackwhite,
			R.drawable.c26, R.drawable.blackwhite, R.drawable.c28,
			R.drawable.c29, R.drawable.blackwhite, R.drawable.c31,
			R.drawable.c32, R.drawable.c33, R.drawable.c34, R.drawable.c35,
			R.drawable.c36, R.drawable.c37, R.drawable.c38, R.drawable.c39,
			R.drawable.c40, R.drawable.c41, R.drawable.c42, R.drawable.c43,
			R.drawable.blackwhite, R.drawable.c45, R.drawable.c46,R.drawable.c47
			,R.drawable.c48,R.drawable.c49,
			R.drawable.c50,R.drawable.c51,R.drawable.c52,R.drawable.c53,R.drawable.blackwhite
			,R.drawable.c55,R.drawable.blackwhite,R.drawable.c57,R.drawable.c58,R.drawable.c59
			,R.drawable.c60,R.drawable.blackwhite,R.drawable.c62,R.drawable.blackwhite,R.drawable.c64
			,R.drawable.c65,R.drawable.blackwhite,
			R.drawable.blackwhite, R.drawable.c68,R.drawable.c69,
			R.drawable.blackwhite};

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there; only what 0 is handled, and its obj must be a List<PackageInfo>.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// The entries the task parsed join the list here, on the thread the list view reads it.
					list.addAll((List<PackageInfo>) msg.obj);
					// Checked after the add, so an empty batch on top of an empty list swaps the
					// list view for the empty-result layout.
					if (list.size()==0) {
						rLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					// The loading layout is hidden whether or not the batch had entries.
					loadingLayout.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					System.out.println(e.toString());
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logisinfo);
		// The list must exist before init, because init wraps this same instance in the adapter.
		list=new ArrayList<PackageInfo>();
		init();
		Intent intent=getIntent();
		logitName=intent.getStringExtra("logitName");
		oddNum=intent.getStringExtra("oddNum");
		String oldlogitName=intent.getStringExtra("oldlogitName");
		// The position arrives as a string; a missing or non-numeric extra makes parseInt throw
		// here.
		int index=Integer.parseInt(intent.getStringExtra("position"));
		
		busName.setText(oldlogitName);
		busNum.setText(oddNum);
		// The header icon comes from the position index, for example "15" selects c16.
		busIcon.setImageResource(is[index]);
		sbResult = new StringBuilder();
		// The task starts after the header is filled; its results reach the screen only through
		// handler.
		new MyAsync(logitName, oddNum).execute();
	}

	private void init() {
		loadingLayout=(LinearLayout) findViewById(R.id.logisinfo_llayout_loading);
		busName = (TextView) findViewById(R.id.logisinfo_tv_busname);
		busNum = (TextView) findViewById(R.id.logisinfo_tv_busnum);
		busIcon = (ImageView) findViewById(R.id.logisinfo_iv_icon);
		rLayout = (RelativeLayout) findViewById(R.id.logisinfo_rlayout_null);
		listView = (ListView) findViewById(R.id.logisfinfo_lv_info);

		// The adapter holds the same list instance that the handler fills, so notifyDataSetChanged
		// picks up the new entries.
		adapter = new LogisInfoAdapter(getApplicationContext(), list);
		listView.setAdapter(adapter);
	}

	/**
	 * getCount and getItem read the outer list while getView reads packageInfos; init passes the
	 * same instance for both, so they agree.
	 */
	class LogisInfoAdapter extends BaseAdapter {
		Context context;
		List<PackageInfo> packageInfos;
		
		public LogisInfoAdapter(Context context, List<PackageInfo> packageInfos) {
			this.context=context;
			this.packageInfos=packageInfos;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			// A row view is inflated only when there is none to recycle, and its holder is stored
			// as the tag so later calls skip the findViewById lookups.
			if (convertView==null) {
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_logisfinfo, parent, false);
				viewHolder.dataTv=(TextView) convertView.findViewById(R.id.logisinfo_tv_data);
				viewHolder.infoTv=(TextView) convertView.findViewById(R.id.logisinfo_tv_info);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// getData holds the time text and getInfo the event text, as set by the task; both are
			// trimmed of the whitespace left around the cut HTML pieces.
			viewHolder.dataTv.setText(packageInfos.get(position).getData().trim());
			viewHolder.infoTv.setText(packageInfos.get(position).getInfo().trim());
			return convertView;
		}
		class ViewHolder{
			TextView dataTv, infoTv;
		}
	}

	/**
	 * One click handler serves both the back button and the retry button, and it tells them apart
	 * by view id.
	 */
	public void logisinfo_finish(View view) {
		if (view.getId()==R.id.logisinfo_finish) {
			finish();
		}
		//重新加载信息
		if (view.getId()==R.id.logisinfo_ib_again) {
			if (!CheckInternet.IsHaveInternet(this)) {
				Toast.makeText(getApplicationContext(), R.string.Net_Unavailable, Toast.LENGTH_LONG).show();
			}else {
				// The handler appends to list, so the entries of the last query are cleared first.
				list.clear();
				adapter.notifyDataSetChanged();
				new MyAsync(logitName, oddNum).execute();
				// The empty-result layout is hidden again, so a retry that finds entries shows the
				// list; if it finds none, the handler shows the empty layout once more.
				rLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		
		}
	}
	/**
	 * arr[0] holds the carrier code and arr[1] the waybill number, both placed into the query
	 * string.
	 */
	class MyAsync extends AsyncTask<Void,Void,String>{

		String[] arr={"",""};
		public MyAsync(String comName,String num) {
			this.arr[0]=comName;
			this.arr[1]=num;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground, so the loading layout shows while the
			// request runs.
			loadingLayout.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(Void... params) {
			InputStream is = null;
			String result = "";
			List<PackageInfo> found = new ArrayList<PackageInfo>();
			try {

				new BasicHttpParams();
				// The code and number are joined into the query string as given, with no URL
				// encoding.
				URL url = new URL("http://wap.kuaidi100.com/wap_result.jsp?rand=20120517&id="+arr[0]+ "&fromWeb=null&&postid="+arr[1]);		
				URLConnection con = url.openConnection();
				con.setConnectTimeout(8 * 1000);
				con.setAllowUserInteraction(false);
				is =url.openStream();
				// Sniffing the first bytes may give null, in which case the Content-Type header is
				// used instead.
				String type = URLConnection.guessContentTypeFromStream(is);
				String charSet = null;
				if (type == null)
					type =con.getContentType();

				// A response that is not HTML ends here with a fixed message, and no entries are
				// parsed: the handler shows the empty-result layout, which reads the same.
				if (type == null|| type.trim().length() == 0|| type.trim().indexOf("text/html") < 0){
					handler.obtainMessage(0, found).sendToTarget();
					return "此单号暂无物流信息，请稍后再查";
				}
				// For a type of "text/html; charset=utf-8" the text after "charset=" gives charSet
				// "utf-8"; with no charset the body is decoded with the platform default.
				if (type.indexOf("charset=") > 0)
					charSet = type.substring(type.indexOf("charset=")+ "charset=".length());

				// The body is read in 10000-byte chunks and decoded once it is whole, so no
				// character is split between chunks.
				byte[] b = new byte[10000];
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				int numRead = is.read(b);
				while (numRead != -1) {
					bytes.write(b, 0, numRead);
					numRead = is.read(b);
				}
				content = charSet == null ? bytes.toString() : bytes.toString(charSet);
				
				try {
					// 截取运单标题之后、表单结束之前的部分，按条目拆分
					result = content.split("<p><strong>")[1];
					result = result.split("</strong></p>")[1];
					result = result.split("</form>")[0];
					// Element 0 is the text before the first "<p>&middot;" marker, so the loop
					// starts at 1.
					String[] result1 = result.split("<p>&middot;");
					for (int i = 1; i < result1.length; i++) {
						PackageInfo packageInfo = new PackageInfo();
						// 每条：时间<br />信息</p>
						String[] WH = result1[i].split("<br />");
						String a = WH[0];
						packageInfo.setData(a);
						sbResult.append(a + "\r\n");
						String b2 = WH[1];
						String b1 = b2.split("</p>")[0];
						packageInfo.setInfo(b1);
						sbResult.append(b1 + "\r\n");
						found.add(packageInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Each run posts exactly one message: either the early one for a non-HTML response or
			// this one.
			handler.obtainMessage(0, found).sendToTarget();
			return sbResult.toString();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

}
