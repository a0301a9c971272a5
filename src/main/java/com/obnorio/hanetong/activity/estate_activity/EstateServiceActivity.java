/*
 * Shows one year's property and parking fees for the logged-in phone number as four quarters of
 * three months each, and sends the months the user ticks to NotarizePayActivity. onCreate starts a
 * background fetch for year code "2", the current year. Picking another year in the popup fetches
 * again on a plain thread, tagged with that year's code, and the main-thread Handler drops any
 * such reply whose code no longer matches ids. parseJson turns the accepted reply into lists, with
 * datachange building one quarter list per fee type and marking months found among the paid
 * records. Myadapter draws lists.get(index) and keeps quarter and month states in step, while the
 * pay button gathers every ticked month from both lists.
 */
package com.obnorio.hanetong.activity.estate_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.City;
import com.obnorio.hanetong.bean.EstateInfo;
import com.obnorio.hanetong.bean.Group;
import com.obnorio.hanetong.web_service.AccessInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//物业缴费
public class EstateServiceActivity extends Activity {
    /**
     * Holds two entries once a reply is parsed: index 0 is the property fee quarters and index 1
     * is parking. It is empty before the first reply and right after a year is picked.
     */
    List<List<Group>> lists = new ArrayList<>();
    /**
     * Left holding the last month list datachange built, the parking list's fourth quarter.
     * getGroupView uses its size, three, as the month count of every quarter.
     */
    List<City> cityList;
    /**
     * Scratch fields that datachange overwrites for each quarter and each month it builds.
     */
    Group father;
    City child;
    List<Group> listtcf = null;
    List<Group> listwyf = null;
    EstateInfo info;
    /**
     * One adapter instance serves both tabs and every year; setIndex picks the list, and the
     * adapter is set on the view again after each change.
     */
    Myadapter adapter = new Myadapter();

    ImageButton EstateService_wyf;
    ImageButton EstateService_tcf;
    ImageButton EstateService_finish;
    ExpandableListView expandableListView;
    ImageView iv_qzf;
    TextView tv;
    ListView lv;
    PopupWindow mpopwindow;

    /**
     * Opened in init from "LoginInfo"; every request reads the saved "PhoneNo" from it.
     */
    SharedPreferences preferences;
    /**
     * Rows for the year popup, each a map with the single key "share_key".
     */
    List<Map<String, String>> list;
    /**
     * Read from ProperyCharge in each parsed reply; datachange uses them as every unpaid month's
     * default amount.
     */
    String ParkFee = "";
    String ManageFee = "";
    /**
     * Sent to the pay screen as "year"; it stays empty until the first reply's message 0 or a
     * popup pick sets it.
     */
    String Year = "";

    /**
     * Quarter names, and the month names under each quarter. datachange tells one-digit months
     * from two-digit ones by name length (3 for "1月份", 4 for "10月份"), so edits to these strings
     * must keep those lengths.
     */
    String[] group = {"第一季度","第二季度","第三季度","第四季度"};
    String[][] month = {{"1月份","2月份","3月份"},{"4月份","5月份","6月份"},{"7月份","8月份","9月份"},{"10月份","11月份","12月份"}};
    /**
     * Index of the tab last chosen, 0 or 1, handed to adapter.setIndex.
     */
    int count = 0;
    /**
     * Raw reply text that parseJson reads; the handler or onPostExecute sets it just before each
     * parse.
     */
    String date = "";
    // The year code last asked for; the first load asks for this year ("2").
    long ids = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estate_service);
        // init must come first, because onclick uses the views it finds and iniPopupWindow builds
        // its adapter from the year rows it fills.
        init();
        MAsyncTask task = new MAsyncTask();
        // The reply is only handled on the main thread after onCreate returns, so the listeners
        // and popup set up below are in place by then.
        task.execute();
        onclick();
        iniPopupWindow();
        // Removes the default group arrow; each group row shows its own iv_up or iv_down image
        // instead.
        expandableListView.setGroupIndicator(null);
    }
    //四舍五入
    public  static Double roundDouble(double val, int precision) {
        Double ret = null;
        double factor = Math.pow(10, precision);
        try {
            ret = Math.floor(val * factor + 0.5) / factor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    private void onclick() {
        iv_qzf.setOnClickListener(new View.OnClickListener() {
            // flag and Money belong to this listener and persist between clicks. flag turns false
            // once a ticked month is found and returns to true only after the pay screen starts.
            // Money keeps the amount of the last ticked month found.
            boolean flag = true;
            String Money = "";

            @Override
            public void onClick(View v) {
                // Walks both fee lists, so ticked property and parking months are paid together.
                // The order is property quarters first, then parking, January to December within
                // each.
                List<City> list = new ArrayList<City>();
                for (int i = 0; i < lists.size(); i++) {
                    List<Group> list1 = lists.get(i);
                    for (int j = 0; j < list1.size(); j++) {
                        Group group = list1.get(j);
                        List<City> list2 = group.getCityList();
                        for (int h = 0; h < list2.size(); h++) {
                            City city = list2.get(h);
                            if ("选中".equals(city.getState())) {
                                list.add(city);
                                Money = city.getMoney();
                                flag = false;
                            }
                        }
                    }
                }
                // Only the last ticked month's amount is checked. Ticked months are never paid
                // ones, so their amount is the default fee; "0.0" there means that fee rounded to
                // zero, and it blocks the payment even if other ticked months have amounts.
                if ("0.0".equals(Money)) {
                    Toast.makeText(EstateServiceActivity.this, "请选择有效金额的缴费项目", Toast.LENGTH_SHORT).show();
                } else if (!flag) {
                    Intent intent = new Intent(EstateServiceActivity.this, NotarizePayActivity.class);
                    Bundle bundle = new Bundle();
                    // The ticked City objects go to the pay screen under "PAY_KEY", and the Year
                    // string goes under "year".
                    bundle.putParcelableArrayList("PAY_KEY", (ArrayList<? extends Parcelable>) list);
                    intent.putExtras(bundle);
                    intent.putExtra("year",Year);
                    startActivity(intent);
                    flag = true;
                } else {
                    Toast.makeText(EstateServiceActivity.this, "请选择缴费信息", Toast.LENGTH_SHORT).show();
                }
            }
        });

        EstateService_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EstateServiceActivity.this.finish();
            }
        });
        // The tcf button shows list 1, parking, and the wyf button shows list 0, property fees.
        // Setting the adapter again makes the view rebuild its groups from the new index.
        EstateService_tcf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EstateService_wyf.setBackgroundResource(R.drawable.house_btn0);
                EstateService_tcf.setBackgroundResource(R.drawable.car_btn1);
                count = 1;
                adapter.setIndex(count);
                expandableListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
        EstateService_wyf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EstateService_wyf.setBackgroundResource(R.drawable.house_btn1);
                EstateService_tcf.setBackgroundResource(R.drawable.car_btn0);
                count = 0;
                adapter.setIndex(count);
                expandableListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
        // The label starts at the current year, matching the code "2" that the first request asks
        // for.
        tv.setText(getYear() + "");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the year label either opens the popup below it or closes it.
                if (mpopwindow.isShowing()) {
                    mpopwindow.dismiss();
                } else {
                    mpopwindow.showAsDropDown(tv);
                }
            }
        });
    }

    private void init() {
        preferences = getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
        EstateService_finish = (ImageButton)findViewById(R.id.EstateService_finish);
        EstateService_wyf = (ImageButton)findViewById(R.id.EstateService_wyf);
        EstateService_tcf = (ImageButton)findViewById(R.id.EstateService_tcf);
        expandableListView = (ExpandableListView)findViewById(R.id.expandableListView);
        iv_qzf = (ImageView)findViewById(R.id.iv_qzf);
        tv = (TextView)findViewById(R.id.tv);
        //将数据填充到poplistview
        list = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("share_key", (getYear() - 1) + "");
        list.add(map);
        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("share_key", getYear() + "");
        list.add(map1);
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("share_key", (getYear() + 1) + "");
        list.add(map2);
    }

    private void iniPopupWindow() {
        View inflate01 = LayoutInflater.from(this).inflate(R.layout.estate_poplv, null);
        lv = (ListView)inflate01.findViewById(R.id.lv);
        mpopwindow = new PopupWindow(inflate01);
        // Focusable lets the popup take touches and the back key while it is shown.
        mpopwindow.setFocusable(true);

        SimpleAdapter adapter = new SimpleAdapter(this,list,
                R.layout.popwindowitem,
                new String[]{"share_key"},
                new int[]{R.id.pop_item});
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv.setText(list.get(position).get("share_key"));
                // The previous year's lists are removed, so the list shows empty until the chosen
                // year's reply is parsed.
                EstateServiceActivity.this.lists.clear();
                adapter.notifyDataSetChanged();
                // SimpleAdapter's item id equals the row position, so ids 0, 1 and 2 are the
                // previous, current and next year. Their request codes are 0, 2 and 1 in that
                // order. Each code is stored in ids before query runs, so the handler can match
                // the reply; the what values 1 to 3 only pick a handler case.
                if (id == 0) {
                    Year = (getYear() - 1) + "";
                    ids = id;
                    query(1);
                } else if (id == 1) {
                    Year = getYear() + "";
                    ids = id +1;
                    query(2);
                } else if (id == 2) {
                    Year = (getYear() + 1) + "";
                    ids = id - 1;
                    query(3);
                }
                mpopwindow.dismiss();
            }
        });

        // With an unspecified height, a ListView measures about one row, so three times that
        // height leaves room for the three year rows.
        lv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int measuredWidth = lv.getMeasuredWidth();
        mpopwindow.setWidth(measuredWidth);
        mpopwindow.setHeight(lv.getMeasuredHeight()*3);

        // A background drawable together with outside touch lets a tap outside the popup dismiss
        // it.
        mpopwindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.picwhite_04));
        mpopwindow.setOutsideTouchable(true);
    }

    /**
     * Built on the main thread without a looper argument, so every case runs there and may touch
     * views. what 0 comes from MAsyncTask, and 1 to 3 come from query.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what > 0) {
                // A picked year's reply comes with the code it asked for; one for a year picked
                // over since is dropped, as that year's own reply follows.
                if (msg.arg1 != ids) return;
                date = (String) msg.obj;
            }
            switch (msg.what) {
                case 0:
                    // Sets Year to the current year unless one was picked from the popup before
                    // the first reply, so the pay screen receives a year even if none is picked.
                    if ("".equals(Year)) Year = getYear() + "";
                    break;
                // Cases 1 to 3 do the same work. Each parses the matched reply, reattaches the
                // adapter at index 0 (which parseJson has just set), and shows the wyf button as
                // active so the buttons match the property list now displayed.
                case 1:
                    parseJson();
                    expandableListView.setAdapter(adapter);
                    EstateService_wyf.setBackgroundResource(R.drawable.house_btn1);
                    EstateService_tcf.setBackgroundResource(R.drawable.car_btn0);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    parseJson();
                    expandableListView.setAdapter(adapter);
                    EstateService_wyf.setBackgroundResource(R.drawable.house_btn1);
                    EstateService_tcf.setBackgroundResource(R.drawable.car_btn0);
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    parseJson();
                    expandableListView.setAdapter(adapter);
                    EstateService_wyf.setBackgroundResource(R.drawable.house_btn1);
                    EstateService_tcf.setBackgroundResource(R.drawable.car_btn0);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /** Asks for the year coded in ids off the main thread; the handler's case what parses the reply. */
    private void query(final int what) {
        // asked is copied before the thread starts, so the request and its tag keep this code even
        // if ids changes before the reply arrives.
        final int asked = (int) ids;
        new Thread() {
            @Override
            public void run() {
                // When no phone number is saved, an empty string is sent.
                String reply = AccessInterface.GetPropertyPaymentInfo(preferences.getString("PhoneNo", ""), asked + "");
                // arg1 carries the code and obj the reply; parseJson does nothing with a null
                // reply.
                handler.obtainMessage(what, asked, 0, reply).sendToTarget();
            }
        }.start();
    }

    /**
     * Reads the device clock on each call, so the popup rows and Year use the year current at the
     * time of the call.
     */
    private int getYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    class MAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Asks for code "2", the same code that ids starts with.
            String reply = AccessInterface.GetPropertyPaymentInfo(preferences.getString("PhoneNo", ""), "2");
            // Message 0 is queued on the main looper before doInBackground returns, so case 0 runs
            // before onPostExecute parses.
            handler.sendEmptyMessage(0);
            return reply;
        }

        /**
         * This runs on the main thread and parses the reply doInBackground returned, unless another
         * year was picked meanwhile: that year's own reply is parsed instead.
         */
        @Override
        protected void onPostExecute(String reply) {
            super.onPostExecute(reply);
            if (ids != 2) return;
            date = reply;
            parseJson();
            expandableListView.setAdapter(adapter);
        }
    }

    /**
     * index picks the fee list shown: 0 for property fee, 1 for parking. Every method reads
     * lists.get(index); getGroupCount answers 0 while lists is empty (no reply parsed yet, or one
     * that could not be), so the others are only asked once lists holds both entries. Ids are
     * plain positions and are not stable.
     */
    class Myadapter extends BaseExpandableListAdapter {
        private int index;
        public void setIndex(int index) {
            this.index = index;
        }
        @Override
        public int getGroupCount() {
            // With lists holding both entries and index 1, this gives the parking list's four
            // quarters. With lists empty it gives 0, and the view asks nothing more.
            return lists.size() > index ? lists.get(index).size() : 0;
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            return lists.get(index).get(groupPosition).getCityList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return lists.get(index).get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return lists.get(index).get(groupPosition).getCityList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final Group group= (Group) getGroup(groupPosition);
            final viewHolder viewHolder;
            if(convertView==null){
                viewHolder=new viewHolder();
                convertView=LayoutInflater.from(EstateServiceActivity.this).inflate(R.layout.activity_expand_parent, parent, false);
                viewHolder.tv= (TextView) convertView.findViewById(R.id.parent_textview);
                viewHolder.iv_select= (ImageView) convertView.findViewById(R.id.iv_select);
                viewHolder.iv_down= (ImageView) convertView.findViewById(R.id.iv_down);
                viewHolder.iv_up= (ImageView) convertView.findViewById(R.id.iv_up);
                convertView.setTag(viewHolder);
            }else{
                viewHolder= (EstateServiceActivity.Myadapter.viewHolder) convertView.getTag();
            }
            // Shows the up arrow while the quarter is open and the down arrow while it is closed.
            if(isExpanded){
                viewHolder.iv_up.setVisibility(View.VISIBLE);
                viewHolder.iv_down.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.iv_up.setVisibility(View.INVISIBLE);
                viewHolder.iv_down.setVisibility(View.VISIBLE);
            }
            viewHolder.tv.setText(group.getName());
            boolean flag1=false;//false表示没选
            // Derives the quarter's state from its months. A ticked month sets flag1, an unticked
            // month clears it and ends the loop, and paid months are skipped. [已缴费, 选中, 选中] gives
            // ticked, [选中, 没选, 选中] gives unticked, and three paid months give unticked because
            // nothing set flag1.
            for(int i=0;i<cityList.size();i++){
                if(lists.get(index).get(groupPosition).getCityList().get(i).getState().equals("选中")){
                    flag1=true;
                }else if(lists.get(index).get(groupPosition).getCityList().get(i).getState().equals("没选")){
                    flag1=false;
                    break;
                }else if(lists.get(index).get(groupPosition).getCityList().get(i).getState().equals("已缴费")){

                }
            }
            // Drawing writes the derived state back to the group, so each redraw brings the group
            // state in line with its months.
            if(flag1==true){
                lists.get(index).get(groupPosition).setState("选中");
                viewHolder.iv_select.setImageResource(R.drawable.xz_button);
            }else{
                lists.get(index).get(groupPosition).setState("没选");
                viewHolder.iv_select.setImageResource(R.drawable.xx_button);
            }
            // Ticking the quarter flips its state, then copies that state to every month that is
            // not paid.
            viewHolder.iv_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean flag=false;
                    if(!lists.get(index).get(groupPosition).getState().equals("选中")){
                        lists.get(index).get(groupPosition).setState("选中");
                        flag=true;
                        viewHolder.iv_select.setImageResource(R.drawable.xz_button);
                    }else if(lists.get(index).get(groupPosition).getState().equals("选中")) {
                        viewHolder.iv_select.setImageResource(R.drawable.xx_button);
                        lists.get(index).get(groupPosition).setState("没选");
                        flag=false;
                    }
                    for(int i=0;i<lists.get(index).get(groupPosition).getCityList().size();i++){
                        if(lists.get(index).get(groupPosition).getCityList().get(i).getState().equals("已缴费")){

                        }else{
                            if(flag==true){
                                lists.get(index).get(groupPosition).getCityList().get(i).setState("选中");
                            }else{
                                lists.get(index).get(groupPosition).getCityList().get(i).setState("没选");
                            }
                        }
                    }
                    // The redraw reruns the derivation above. A quarter whose months are all paid
                    // therefore returns to unticked right after a click, because no month can be
                    // ticked.
                    notifyDataSetChanged();
                }
            });
            return  convertView;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            City city= (City) getChild(groupPosition, childPosition);
            final viewHolder2 viewHolder2;
            if(convertView==null){
                convertView=LayoutInflater.from(EstateServiceActivity.this).inflate(R.layout.activity_expand_child, parent, false);
                viewHolder2=new viewHolder2();
                viewHolder2.iv_select= (ImageView) convertView.findViewById(R.id.cb2);
                viewHolder2.money_tv= (TextView) convertView.findViewById(R.id.money_tv);
                viewHolder2.month_tv= (TextView) convertView.findViewById(R.id.month_tv);
                convertView.setTag(viewHolder2);
            }else{
                viewHolder2=(EstateServiceActivity.Myadapter.viewHolder2) convertView.getTag();
            }
            // Shades the three month rows of a quarter from light to darker by position.
            if (childPosition == 0){
                convertView.setBackgroundColor(Color.parseColor("#F3F3F3"));
            } else if (childPosition == 1){
                convertView.setBackgroundColor(Color.parseColor("#EFEEEE"));
            } else if (childPosition == 2){
                convertView.setBackgroundColor(Color.parseColor("#E7E6E6"));
            }
            viewHolder2.month_tv.setText(city.getName());
            viewHolder2.money_tv.setText(city.getMoney());
            // x is the same month as city, held in a final variable so the click listener can
            // change its state.
            final City x=lists.get(index).get(groupPosition).getCityList().get(childPosition);
            if(x.getState().equals("已缴费")){
                viewHolder2.iv_select.setImageResource(R.drawable.yjf_button);
            }else{
                // While the quarter is ticked, every unpaid month is forced to ticked, so the
                // month states agree with the group state derived just before.
                if(lists.get(index).get(groupPosition).getState().equals("选中")){
                    x.setState("选中");
                    viewHolder2.iv_select.setImageResource(R.drawable.xz_button);
                }else{
                    if(x.getState().equals("选中")){
                        viewHolder2.iv_select.setImageResource(R.drawable.xz_button);
                    }else if(x.getState().equals("没选")){
                        viewHolder2.iv_select.setImageResource(R.drawable.xx_button);
                    }
                }
            }
            viewHolder2.iv_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unticking a month also unticks its quarter. Ticking a month leaves the
                    // quarter to the next getGroupView, which marks it ticked once no unpaid month
                    // remains unticked. Paid months match neither branch.
                    if(x.getState().equals("选中")){
                        x.setState("没选");
                        viewHolder2.iv_select.setImageResource(R.drawable.xx_button);
                        lists.get(index).get(groupPosition).setState("没选");
                    }else if(x.getState().equals("没选")){
                        x.setState("选中");
                        viewHolder2.iv_select.setImageResource(R.drawable.xz_button);
                    }
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class viewHolder{
            TextView tv;
            ImageView iv_select;
            ImageView iv_up;
            ImageView iv_down;
        }

        class viewHolder2{
            TextView month_tv;
            ImageView iv_select;
            TextView money_tv;
        }
    }

    //解析数据
    private void parseJson() {
        // Expects data.ProperyCharge to hold ParkFee and ManageFee, and data.PaidChargeRecord to
        // be an array of objects holding Month, Fee and FeeType.
        ArrayList<EstateInfo> etinfo = new ArrayList<>();
        // A null reply leaves lists and the adapter index unchanged.
        if (date != null) {
            try {
                JSONObject jsonObject = new JSONObject(date).getJSONObject("data");
                JSONObject jsonObject2 = jsonObject.getJSONObject("ProperyCharge");
                ParkFee = jsonObject2.getString("ParkFee");
                ManageFee = jsonObject2.getString("ManageFee");
                JSONArray jsonArray = jsonObject.getJSONArray("PaidChargeRecord");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                    info = new EstateInfo();
                    info.setMonth(jsonObject3.getString("Month"));
                    info.setFee(jsonObject3.getString("Fee"));
                    info.setFeeType(jsonObject3.getString("FeeType"));
                    etinfo.add(info);
                }
                // Order matters: index 0 is the property fee list and index 1 is parking. count
                // and Myadapter.index rely on this, so a reply replaces any lists already held.
                lists.clear();
                listwyf = datachange("false", ManageFee, etinfo, "0");
                lists.add(listwyf);
                listtcf = datachange("true", ParkFee, etinfo, "1");
                lists.add(listtcf);
                adapter.setIndex(0);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * type is compared with each record's FeeType ("false" for the property list, "true" for
     * parking). MonneyType is the default amount, and PageType is stored on every month built.
     */
    private List<Group> datachange(String type,String MonneyType,ArrayList<EstateInfo> list2,String PageType) {
        List<Group> backList = new ArrayList<>();
        for (int i = 0; i < group.length; i++) {
            father = new Group();
            father.setName(group[i]);
            cityList = new ArrayList<City>();
            for (int j = 0; j < month[i].length; j++) {
                child = new City();
                child.setPageType(PageType);//0表示物业费，1表示停车费
                child.setName(month[i][j]);
                child.setState("没选");
                // A non-numeric fee makes Double.valueOf throw NumberFormatException, which
                // propagates out of parseJson because only JSONException is caught there.
                Double d= Double.valueOf(MonneyType);
                child.setMoney(roundDouble(d,2)+"");
                // Names shorter than four characters are months 1 to 9; the first character is the
                // month number.
                if(month[i][j].toString().length()!=4){
                    String Month = month[i][j].substring(0,1);
                    for(int y = 0;y<list2.size();y++){
                        //把0去掉
                        if(list2.get(y).getMonth().substring(4,5).equals("0")){
                            String Jsonmonth1 = list2.get(y).getMonth().substring(5);
                            if(Month.equals(Jsonmonth1)){
                                // A paid record of this fee type replaces the default amount with
                                // the rounded paid fee and marks the month 已缴费. Records of the
                                // other type are ignored.
                                if(list2.get(y).getFeeType().equals(type)){
                                    child.setType(type);
                                    Double d1= Double.valueOf((list2.get(y).getFee()));
                                    child.setMoney(roundDouble(d1,2)+"");
                                    child.setState("已缴费");
                                }else if(list2.get(y).getFeeType().equals(type)){
                                    child.setType(type);
                                    Double d2= Double.valueOf((list2.get(y).getFee()));
                                    child.setMoney(roundDouble(d2,2)+"");
                                }
                            }
                        }
                    }
                }else{
                    // Months 10 to 12 take their first two characters and compare them with
                    // everything from index 4 of the record's Month.
                    String Month = month[i][j].substring(0,2);
                    for(int y = 0;y<list2.size();y++){
                        String Jsonmonth2 = list2.get(y).getMonth().substring(4);
                        if(Month.equals(Jsonmonth2)){
                            if(list2.get(y).getFeeType().equals(type)){
                                child.setType(type);
                                Double d3= Double.valueOf((list2.get(y).getFee()));
                                child.setMoney(roundDouble(d3,2)+"");
                                child.setState("已缴费");
                            }else if(list2.get(y).getFeeType().equals(type)){
                                child.setType(type);
                                Double d2= Double.valueOf((list2.get(y).getFee()));
                                child.setMoney(roundDouble(d2,2)+"");
                            }
                        }
                    }
                }
                cityList.add(child);
            }
            father.setCityList(cityList);
            // Every quarter starts unticked; getGroupView derives its real state from the months
            // when it is drawn.
            father.setState("没选");
            backList.add(father);
        }
        return backList;
    }
}
