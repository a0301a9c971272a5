/*
 * Shows a list of city names, received in the "CityName" extra, grouped under first-letter
 * headers, with a side index of letters for jumping between groups. Services turns the names into
 * Person rows, computes a pinyin name for each one, and sorts those pinyin names together with the
 * distinct initials. This places each one-character header row among the city rows, and the merged
 * result is stored in the activity's list field. The adapter, the item-click handler and the index
 * lookup all read that same list. The index is built once, on the first window focus, because its
 * row height depends on the measured list height. Choosing a city row stores ProviceID plus the
 * city name in ParameterConfig.VillageName and finishes with result code 4.
 */
package com.obnorio.hanetong.activity.estate_activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.controller.MyPinyinHelp;
import com.obnorio.hanetong.model.ParameterConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class MycityinfoActivity extends Activity {

    private ImageButton back;
    private ListView listView_cityinfo;
    private TextView left;
    private LinearLayout ll_index;
    private TextView tv_char;
    /**
     * Set after the first focus change so the index views are added only once.
     */
    private boolean flag = false;
    /**
     * Pixel height of one index letter; the touch handler also uses it to turn a y position into a
     * letter.
     */
    private int height = 0;
    private String[] cityName;
    /**
     * One Person per city name, filled by Services.initdata; Services also gives each one its
     * pinyin name.
     */
    private List<Person> persons = null;
    private Services service;
    /**
     * The merged header-and-city list built by Services.getList. Row positions in the ListView are
     * positions in this list.
     */
    private List<Person> list = null;
    private String ProviceID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycityinfo);
        Intent intent = getIntent();
        cityName = intent.getStringArrayExtra("CityName");
        ProviceID = intent.getStringExtra("ProviceID");
        initview();
        onclick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!flag) {
            height = listView_cityinfo.getMeasuredHeight() / getLetters().length;
            initLl_indexData();
            flag = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Stands for both city rows and header rows. Headers have a one-character name and no
     * pinyinName.
     */
    private class Person {
        private String pinyinName;
        private String name;

        public Person(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPinyinName() {
            return pinyinName;
        }

        public void setPinyinName(String pinyinName) {
            this.pinyinName = pinyinName;
        }

    }

    /**
     * 27 entries with "#" first; the index shows entry i at i times height pixels down.
     */
    public String[] getLetters() {
        String[] str = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",};
        return str;
    }

    /**
     * Maps each one-character name to its row, for example header "A" at 0 and "B" at 2 give {A=0,
     * B=2}.
     */
    public Map<String, Integer> getSelector() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        if (list != null) {
            int i = 0;
            for (Person p : list) {
                if (p.getName().length() == 1) {
                    map.put(p.getName(), i);
                }
                i++;
            }
        }
        return map;
    }

    /**
     * The constructor reads cityName, so the extra must be set before initview creates this
     * object; onCreate does this.
     */
    private class Services {
        public Services() {
            initdata();
        }

        public List<Person> getList() {
            String[] str = getStringArrayFromOldData();
            // Also stores the result in the activity's list field, which the click handler and
            // getSelector use.
            list = getListFromNewDataAndPersons(str);
            return list;
        }

        /**
         * Walks the sorted strings. A one-character string becomes a new header Person; any longer
         * string adds every Person whose pinyin name equals it.
         */
        private List<Person> getListFromNewDataAndPersons(String[] str) {
            List<Person> list = new ArrayList<Person>();
            for (int i = 0; i < str.length; i++) {
                if (str[i].length() == 1) {
                    list.add(new Person(str[i]));
                    continue;
                } else {
                    for (Person p : persons) {
                        if (p.getPinyinName().equals(str[i])) {
                            list.add(p);
                        }
                    }
                    persons.remove(list.get(i));
                }
            }
            return list;

        }

        private String[] getStringArrayFromOldData() {
            // The TreeSet keeps each initial only once. The array is sized to hold those initials
            // plus one pinyin name per person.
            TreeSet<String> treeSet = new TreeSet<String>();
            for (Person p : persons) {
                String pyChar = MyPinyinHelp.getPinYinFirstCharactor(p.getName());
                treeSet.add(pyChar);
            }
            String[] str = new String[treeSet.size() + persons.size()];
            int i = 0;
            for (String s : treeSet) {
                str[i] = s;
                i++;
            }
            int j = 0;
            String[] pinyinNames = new String[persons.size()];
            for (Person p : persons) {
                pinyinNames[j] = MyPinyinHelp.getPinYinName(p.getName());
                // persons.get(j) is the same Person as p, because j counts the loop's passes.
                persons.get(j).setPinyinName(pinyinNames[j]);
                j++;
            }
            System.arraycopy(pinyinNames, 0, str, treeSet.size(), pinyinNames.length);
            // Case-insensitive order puts a header before the names it starts. For example, "B"
            // sorts before "beijing" because it is a shorter equal prefix.
            Arrays.sort(str, String.CASE_INSENSITIVE_ORDER);
            return str;
        }
        /**
         * Same lookup as the activity's getSelector; the index touch handler calls this copy.
         */
        public Map<String, Integer> getSelector () {
            Map<String, Integer> map = new HashMap<String, Integer>();
            if (list != null) {
                int i = 0;
                for (Person p : list) {
                    if (p.getName().length() == 1) {
                        map.put(p.getName(), i);
                    }
                    i++;
                }
            }
            return map;
        }
        private void initdata() {
            persons = new ArrayList<Person>();
            for (int i = 0; i < cityName.length; i++) {
                Person person = new Person(cityName[i]);
                persons.add(person);
            }
        }
    }

    private void initview() {
        service = new Services();
        // The adapter gets the same list object that getList stores in the list field, so click
        // positions match adapter rows.
        MycityAdapter mycityAdapter = new MycityAdapter(service.getList());
        listView_cityinfo = (ListView) findViewById(R.id.listView_cityinfo);
        back = (ImageButton) findViewById(R.id.back);
        tv_char = (TextView) findViewById(R.id.tv_char);
        ll_index = (LinearLayout) findViewById(R.id.ll_index);
        left = (TextView) findViewById(R.id.left_button_mycityinfo);
        listView_cityinfo.setAdapter(mycityAdapter);
    }

    private void onclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cityName != null) {
                    cityName = null;
                }
                finish();
            }
        });
        listView_cityinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = list.get(position).getName();
                // A name that is one letter from A to Z is a header, so tapping it does nothing.
                boolean flag = Pattern.matches("[A-Z]", list.get(position).getName());
                if (flag == false) {
                    Intent intent = new Intent();
                    // The choice goes back through the shared ParameterConfig.VillageName; the
                    // result intent carries no extras.
                    ParameterConfig.VillageName = ProviceID + name;
                    setResult(4, intent);
                    finish();
                }
            }
        });
    }

    private class MycityAdapter extends BaseAdapter {
        private List<Person> list;

        public MycityAdapter(List<Person> list) {
            this.list = list;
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
            // Each row shows only the Person's name, for headers as well as cities.
            Person person = list.get(position);
            ViewHodler viewHodler;
            if (convertView == null) {
                viewHodler = new ViewHodler();
                convertView = LayoutInflater.from(MycityinfoActivity.this).inflate(R.layout.popwindow_item_mycity, parent, false);
                viewHodler.textView = (TextView) convertView.findViewById(R.id.tv_mycity_poplv);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) convertView.getTag();
            }
            viewHodler.textView.setText(person.getName());
            return convertView;
        }
    }

    private void initLl_indexData() {
        // Adds one TextView per letter, each height pixels tall, so the column lines up with the
        // y-to-index division below.
        for (int i = 0; i < getLetters().length; i++) {
            TextView textView = new TextView(MycityinfoActivity.this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            textView.setLayoutParams(params);
            textView.setText(getLetters()[i]);
            textView.setTextColor(Color.parseColor("#28d2db"));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(10, 0, 10, 0);
            ll_index.addView(textView);
            final String[] lettes = getLetters();
            // The same listener is installed again on each pass; each one reads the letter array
            // and height.
            ll_index.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // For example, with a height of 20 px, a touch at y = 45 gives index 2, which
                    // is "B".
                    int index = (int) (event.getY() / height);
                    if (index >= 0 && index < lettes.length) {
                        String key = lettes[index];
                        Map<String, Integer> map = service.getSelector();
                        if (map.containsKey(key)) { // 这个集合中有你按下或离开的这个key么
                            Integer pos = map.get(key);
                            if (listView_cityinfo.getHeaderViewsCount() > 0) { // 你的ListView有头么？
                                // 哦，还有头，用这个方法安排
                                listView_cityinfo.setSelectionFromTop(pos + listView_cityinfo.getHeaderViewsCount(), 0);
                            } else { // 没头？那就照常安排了
                                listView_cityinfo.setSelectionFromTop(pos, 0);
                            }
                            tv_char.setText(key);
                            tv_char.setVisibility(View.VISIBLE);
                        }
                    }
                    // The index background is set to the same color on down and on up. The letter
                    // overlay is hidden only when the finger lifts.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ll_index.setBackgroundColor(Color.parseColor("#0000ffff"));
                            break;
                        case MotionEvent.ACTION_UP:
                            ll_index.setBackgroundColor(Color.parseColor("#0000ffff"));
                            tv_char.setVisibility(View.GONE);
                            break;
                    }
                    // Returning true keeps move and up events of the gesture coming to the index.
                    return true;
                }
            });
        }
    }

    private class ViewHodler {
        TextView textView;
    }
}
