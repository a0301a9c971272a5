/*
 * Shows a confirmation screen for estate fees that were passed in as a parcelable list, grouped
 * into one row per month with a "wyf" and a "tcf" amount and a grand total. onCreate must run
 * fool() before the adapter is built, because the adapter reads the newlist, month and monthMap
 * that fool() fills in. A background task fetches the property company and household info with the
 * saved PhoneNo, and the handler then fills in the header views and the three payment flags. The
 * next button forwards the list, year and flags to NotarizePayFeeActivity and publishes the total
 * through ParameterConfig.Estate_Price.
 */
package com.obnorio.hanetong.activity.estate_activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.City;
import com.obnorio.hanetong.model.ParameterConfig;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NotarizePayActivity extends Activity {
    List<City> list;
    /**
     * Month numbers parsed from the distinct entry names, sorted ascending; row position N shows
     * month[N].
     */
    int month[];
    /**
     * One map per row, in the same order as month, holding the "wyf" and/or "tcf" amount strings
     * for that month.
     */
    List<Map> newlist;
    Map<String, String> map;
    City city = new City();
    double money = 0;
    /**
     * Running sum of every entry's money, built by total(); money holds only the last parsed
     * value.
     */
    double num = 0;
    ListView lv;
    Myadapter myadapter;
    ImageButton EstateService_finish;
    TextView price;
    /**
     * Maps each parsed month number back to the entry name it came from, so the row label and the
     * name matching use the original text.
     */
    Map<Integer, String> monthMap;
    ImageView next;
    String year;

    String PropertyName = "";
    String DistrictName = "";
    String Building = "";
    String Unit = "";
    String Room = "";
    String HouseholdName = "";
    String TelphoneNo = "";

    DecimalFormat df = new DecimalFormat("##0.00");
    SharedPreferences preferences;
    TextView wygs;  //物业公司
    TextView dizhi; //地址
    TextView name; // 住户姓名
    TextView phoneno; //电话

    String date = "";
    String result = "";

    /**
     * Payment flags read from the household info and passed on unchanged to the fee screen; they
     * stay null until the handler has run.
     */
    String UP;
    String Alipay;
    String WxPay;

    /**
     * Created on the main thread, so handleMessage runs on the main looper only after onCreate
     * returns, and the views and adapter it touches already exist by then.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // date holds the household info the background task fetched with the saved PhoneNo.
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject jsonobj2 = new JSONObject(date);
                        // getString throws if any key is missing, so fields read before the
                        // failing key keep their new values and no header text is set.
                        JSONObject data_list2 = jsonobj2.getJSONObject("data");
                        PropertyName = data_list2.getString("PropertyName");
                        DistrictName = data_list2.getString("DistrictName");
                        Building = data_list2.getString("Building");
                        Unit = data_list2.getString("Unit");
                        Room = data_list2.getString("Room");

                        UP = data_list2.getString("UP");
                        Alipay = data_list2.getString("Alipay");
                        WxPay = data_list2.getString("WxPay");

                        HouseholdName = data_list2.getString("HouseholdName");
                        TelphoneNo = data_list2.getString("TelphoneNo");

                        wygs.setText(PropertyName);
                        dizhi.setText(DistrictName + Building + Unit + Room);
                        name.setText(HouseholdName);
                        phoneno.setText(TelphoneNo);
                        myadapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
          设置无标题
         */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notarize_pay);
        Intent intent = getIntent();
        list = intent.getExtras().getParcelableArrayList("PAY_KEY");
        year = intent.getStringExtra("year");
        fool();
        init();
        onclick();
        myadapter = new Myadapter();
        lv.setAdapter(myadapter);
        myadapter.notifyDataSetChanged();
        total();
    }

    /**
     * Parses a month number from the first character of each distinct name, or from the first two
     * when the name is exactly 4 characters long. For example, a 3-character name starting with
     * "5" gives 5, and a 4-character name starting with "11" gives 11.
     */
    private void fool() {
        //定义一个set重新，封装月份
        Set<String> s = new HashSet<>();
        int i, j;
        for (i = 0; i < list.size(); i++) {
            s.add(list.get(i).getName());
        }
        //定义一个集合来分装月份
        monthMap = new HashMap<>();
        month = new int[s.size()];
        i = 0;
        int h;
        Iterator<String> it = s.iterator();
        while (it.hasNext()) {
            String s1 = it.next();
            // A name that does not start with digits makes parseInt throw NumberFormatException
            // here.
            if (s1.length() != 4) {
                h = Integer.parseInt(s1.substring(0, 1));
            } else {
                h = Integer.parseInt(s1.substring(0, 2));
            }
            month[i] = h;
            // If two distinct names parse to the same number, the later one overwrites the earlier
            // in monthMap, and month holds that number twice.
            monthMap.put(month[i], s1);
            i++;
        }
        //冒泡得出月份从小到大的月份
        for (i = 0; i < month.length - 1; i++)
            for (j = i + 1; j < month.length; j++) {
                int x;
                if (month[j] < month[i]) {
                    x = month[j];
                    month[j] = month[i];
                    month[i] = x;
                }
            }
        newlist = new ArrayList<>();
        for (i = 0; i < month.length; i++) {
            map = new HashMap<>();
            // Page type "0" fills "wyf" and "1" fills "tcf"; a null amount is stored as "0". If
            // several entries share a name and type, the last one wins, and a type with no entry
            // leaves its key absent.
            for (j = 0; j < list.size(); j++) {
                if (monthMap.get(month[i]).equals(list.get(j).getName()) && "0".equals(list.get(j).getPageType())) {
                    if (list.get(j).getMoney() == null) {
                        map.put("wyf", "0");
                    } else {
                        map.put("wyf", list.get(j).getMoney());
                    }
                }
                if (monthMap.get(month[i]).equals(list.get(j).getName()) && "1".equals(list.get(j).getPageType())) {
                    if (list.get(j).getMoney() == null) {
                        map.put("tcf", "0");
                    } else {
                        map.put("tcf", list.get(j).getMoney());
                    }
                }
            }
            newlist.add(map);
        }

    }

    //计算总金额
    private void total() {
        for (int i = 0; i < list.size(); i++) {
            city = list.get(i);
            // A null money counts as 0, as in fool().
            money = city.getMoney() == null ? 0 : Double.parseDouble(city.getMoney());
            num += money;
        }
    }

    private void init() {
        preferences = getSharedPreferences("LoginInfo", MODE_PRIVATE);

        // Started before the views are looked up; this still works because the handler's message
        // cannot be handled until onCreate has finished.
        MyAsynTask myAsynTask = new MyAsynTask();
        myAsynTask.execute();

        EstateService_finish = (ImageButton) findViewById(R.id.EstateService_finish);
        price = (TextView) findViewById(R.id.price);
        lv = (ListView) findViewById(R.id.lv);
        next = (ImageView) findViewById(R.id.next);
        wygs = (TextView) findViewById(R.id.wygs);
        dizhi = (TextView) findViewById(R.id.dizhi);
        name = (TextView) findViewById(R.id.name);
        phoneno = (TextView) findViewById(R.id.phoneno);
    }

    private void onclick() {
        EstateService_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotarizePayActivity.this.finish();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotarizePayActivity.this, NotarizePayFeeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("FEE", (ArrayList<? extends Parcelable>) list);
                intent.putExtras(bundle);
                intent.putExtra("Year", year);

                intent.putExtra("UP", UP);
                intent.putExtra("Alipay", Alipay);
                intent.putExtra("WxPay", WxPay);

                // Stored as the raw double text, e.g. 150.5 becomes "150.5", not the two-decimal
                // form shown on screen.
                ParameterConfig.Estate_Price = num + "";
                startActivity(intent);
            }
        });
    }

    //解决editext拖动后键盘隐藏不掉的问题
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    // 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，
    // 因为当用户点击EditText时则不能隐藏
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Hides only when the focused view is an EditText and the touch is outside its
        // window-relative bounds; a touch exactly on an edge counts as outside because the
        // comparisons are strict.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取EditText控件的位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 如果是EditText则返回false
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    // 隐藏软键盘
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            //收起虚拟键盘，第一个参数为当前焦点EditText的窗体
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Binds row N of newlist to month[N], so the two must stay the same length and order.
     */
    class Myadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return newlist.size();
        }

        @Override
        public Object getItem(int position) {
            return newlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoler holder = null;
            // Also sets the activity's shared map field to the current row.
            map = newlist.get(position);
            if (convertView == null) {
                holder = new ViewHoler();
                convertView = LayoutInflater.from(NotarizePayActivity.this).inflate(R.layout.notarize_lv, parent, false);
                holder.month = (TextView) convertView.findViewById(R.id.month);
                holder.wyf = (TextView) convertView.findViewById(R.id.wyf);
                holder.tcf = (TextView) convertView.findViewById(R.id.tcf);
                if (map.get("wyf") != null) {
                    holder.wyf.setText("￥" + map.get("wyf"));
                }
                if (map.get("tcf") != null) {
                    holder.tcf.setText("￥" + map.get("tcf"));
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHoler) convertView.getTag();
            }
            // Applied on every call, reused views included, so a missing key shows "￥ 0" instead
            // of an older row's amount.
            if (map.get("wyf") != null) {
                holder.wyf.setText("￥" + map.get("wyf"));
            } else {
                holder.wyf.setText("￥ 0");
            }
            if (map.get("tcf") != null) {
                holder.tcf.setText("￥" + map.get("tcf"));
            } else {
                holder.tcf.setText("￥ 0");
            }

            // Label is the passed-in year, "年", then the original entry name for this month.
            holder.month.setText(year + "年" + monthMap.get(month[position]));
            // Formats the total with "##0.00" via its string form, e.g. num 150.5 shows as 150.50.
            // It is refreshed on each row bind, so the total appears once the first row is drawn.
            price.setText("合计:￥" + df.format(new BigDecimal(num + "")));
            return convertView;
        }

        class ViewHoler {
            TextView month; //月份（index)
            TextView wyf; //物业费
            TextView tcf; //停车费
        }
    }

    class MyAsynTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Both calls use the PhoneNo saved under LoginInfo, or "" when none is stored, and run
            // in sequence on the background thread.
            result = AccessInterface.GetPropertyCompanyInfo(preferences.getString("PhoneNo", ""));
            date = AccessInterface.GetHouseholdInfo(preferences.getString("PhoneNo", ""));
            // Handing off to the handler keeps the JSON parsing and view updates on the main
            // thread.
            handler.sendEmptyMessage(0);
            return null;
        }
    }
}
