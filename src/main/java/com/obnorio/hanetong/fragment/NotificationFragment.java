/*
 * Loads friend-verification records for the phone number saved in the LoginInfo preferences, shows
 * them in a list, and sends accept or reject answers back to the server. Each server call runs in
 * a MyAsync background task, which stores the reply in the shared result field and then posts
 * handler a message whose what equals the task's Type. Message 0 rebuilds NTFInfos, which is the
 * same list NTFlistAdapter reads, and refreshes the rows. Messages 1 and 2 check the answer's code
 * and reload the list when it was not accepted.
 */
package com.obnorio.hanetong.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.MyPackage.NTFInfo;
import com.obnorio.hanetong.controller.RoundImageView;
import com.obnorio.hanetong.web_service.AccessInterface;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {

    private ListView listView;
    private LinearLayout progress;
    /**
     * The adapter holds this same list object, so the handler's clear and add change what the rows
     * show once notifyDataSetChanged runs.
     */
    private List<NTFInfo> NTFInfos = new ArrayList<NTFInfo>();
    private NTFlistAdapter adapter;
    /**
     * Holds the last reply text from a MyAsync task. Each task assigns it before posting its
     * message, and the handler parses whatever it holds when that message is handled.
     */
    private String result = "";
    /**
     * Created when the fragment is constructed, so messages are handled on that thread's looper.
     * What 0 is the list loaded; 1 and 2 are the replies to accept and reject. Nothing is shown
     * once the user has left.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    try {

                        // The reply must be an object with a data array. Text that is not such an
                        // object ends in the JSONException branch and its toast.
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // A new list replaces the one shown. Items are appended to NTFInfos as they
                        // are parsed. If an item fails to parse, the items before it stay in the
                        // list and the toast is shown.
                        NTFInfos.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            NTFInfo ntf_Info = new NTFInfo();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String HeadPortrait = "";
                            // Type 1 items take the profile from ToUserInfo and the avatar id from
                            // ToUserId, and Type 2 items take both from the From side. For any
                            // other Type, HeadPortrait stays empty and jsonObject is not
                            // reassigned before Nickname is read.
                            if (jsonObject1.getString("Type").equals("1")) {
                                // The user info arrives as a JSON string inside the item, so it is
                                // parsed into its own object, which replaces jsonObject.
                                jsonObject = new JSONObject(jsonObject1.getString("ToUserInfo"));
                                // The avatar URL is a fixed image path with the user id appended,
                                // so id 42 gives a URL ending in getimg/42.
                                HeadPortrait = "http://203.0.113.10:8006/Validate/getimg/" + jsonObject1.getString("ToUserId").toString();
                            } else if (jsonObject1.getString("Type").equals("2")) {
                                jsonObject = new JSONObject(jsonObject1.getString("FromUserInfo"));
                                HeadPortrait = "http://203.0.113.10:8006/Validate/getimg/" + jsonObject1.getString("FromUserId").toString();
                            }
                            String NickName = jsonObject.getString("Nickname").toString();
                            String DistrictName = jsonObject.getString("DistrictName").toString();

                            String Type = jsonObject1.getString("Type").toString();
                            String Status = jsonObject1.getString("Status").toString();
                            String FromUserId = jsonObject1.getString("FromUserId").toString();
                            String ToUserId = jsonObject1.getString("ToUserId").toString();
                            ntf_Info.NTFInfo_Para(HeadPortrait, NickName, DistrictName, Type, Status, FromUserId, ToUserId);
                            NTFInfos.add(ntf_Info);
                        }
                        // Reached only when every item parsed; after a failure the adapter is not
                        // notified here.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), R.string.noNetWork, Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), R.string.noNetWork, Toast.LENGTH_LONG).show();

                    }
                    // Runs after success and failure alike, so the loading panel is hidden and the
                    // list shown even when the toast reports an error.
                    progress.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                case 2:
                    // An answer the server did not take is said, and the list is loaded again so
                    // each row shows the request as it stands.
                    try {
                        // Success needs Code 1 inside the reply's code object. Any other Code, or
                        // a reply that fails to parse, falls through to the failure toast.
                        if (new JSONObject(result).getJSONObject("code").getInt("Code") == 1) {
                            if (msg.what == 1) {
                                Toast.makeText(getActivity(), "恭喜您~你们已经是好友啦~", Toast.LENGTH_LONG).show();
                            }
                            // This break leaves the switch, not just the try, so a successful
                            // answer skips the failure toast and the reload.
                            break;
                        }
                    } catch (JSONException e) {
                    }
                    Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_LONG).show();
                    // getActivity was checked at the top, so the preferences lookup has a context.
                    // The reload uses the saved PhoneNo, or an empty one if none is stored.
                    new MyAsync(getActivity().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE)
                            .getString("PhoneNo", ""), 0).execute();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // listView, progress and the adapter are all set before the first load starts, because
        // handling message 0 touches each of them.
        View view = inflater.inflate(R.layout.fragment_notification, container,
                false);
        listView = (ListView) view.findViewById(R.id.notificationfragment_listview);
        progress = (LinearLayout) view.findViewById(R.id.notificationfragment_llayout_loading);
        SharedPreferences loginInfos = getActivity().getSharedPreferences("LoginInfo",
                Context.MODE_PRIVATE);
        // An empty string is used when no phone number has been saved.
        String PhoneNo = loginInfos.getString("PhoneNo", "");
        adapter = new NTFlistAdapter(NTFInfos);
        new MyAsync(PhoneNo, 0).execute();
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Type picks the call: 0 loads records for Phone, while 1 and 2 both call IsAddFriend with
     * isGree. The reply reaches the UI through result and the handler message with the same
     * number, not through onPostExecute.
     */
    class MyAsync extends AsyncTask<Void, Void, String> {
        private String FromUserId;
        private String ToUserId;
        private String Phone;
        private String isGree;
        private int Type;

        /**
         * Used for loading with Type 0; FromUserId, ToUserId and isGree stay null.
         */
        public MyAsync(String Phone, int Type) {
            this.Phone = Phone;
            this.Type = Type;
        }

        /**
         * Used for answers, only with Type 1 or 2 in this code; Phone stays null.
         */
        public MyAsync(String FromUserId, String ToUserId, int Type, String isGree) {
            this.FromUserId = FromUserId;
            this.ToUserId = ToUserId;
            this.Type = Type;
            this.isGree = isGree;
        }

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {


            // Any Type other than 0, 1 or 2 makes no call and posts no message.
            if (Type == 0) {

                // result is assigned before the message is posted, so the handler reads this reply
                // when it handles message 0.
                result = AccessInterface.GetVerifyInfo(Phone);
                handler.sendEmptyMessage(0);
            } else if (Type == 1) {
                result = AccessInterface.IsAddFriend(FromUserId, ToUserId, isGree);
                handler.sendEmptyMessage(1);
            } else if (Type == 2) {
                result = AccessInterface.IsAddFriend(FromUserId, ToUserId, isGree);
                handler.sendEmptyMessage(2);
            }

            // The return value is unused; onPostExecute only calls super.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Binds each NTFInfo to a row, reading the list object the fragment fills rather than a copy.
     */
    class NTFlistAdapter extends BaseAdapter {
        private List<NTFInfo> lists;
        private BitmapUtils bitmapUtils;

        public NTFlistAdapter(List<NTFInfo> lists) {
            super();
            this.lists = lists;
            // Created with getActivity, so the adapter must be built while the fragment is
            // attached, as onCreateView does.
            bitmapUtils = new BitmapUtils(getActivity());
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id; the position is returned.
            return position;
        }

        /**
         * Recycled rows keep their old text, colours and listeners, so both labels are cleared, set
         * to grey and made inert before the Type and Status branches run.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_ntf_info, parent, false);
                viewHolder.user_url = (RoundImageView) convertView.findViewById(R.id.item_ntf_icon);
                viewHolder.user_name = (TextView) convertView.findViewById(R.id.item_ntf_name);
                viewHolder.user_area = (TextView) convertView.findViewById(R.id.item_ntf_address);
                viewHolder.left_msg = (TextView) convertView.findViewById(R.id.left_msg);
                viewHolder.right_msg = (TextView) convertView.findViewById(R.id.right_msg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // BitmapUtils loads the avatar from the item's URL into the round image view.
            bitmapUtils.display(viewHolder.user_url, lists.get(position).getUser_url());
            viewHolder.user_name.setText(lists.get(position).getUser_name());
            viewHolder.user_area.setText(lists.get(position).getUser_area());
            // The ids are copied into the holder so the click listeners below send the ids of the
            // item currently bound to this row.
            viewHolder.FromUserId = lists.get(position).getFromUserId();
            viewHolder.ToUserId = lists.get(position).getToUserId();
            viewHolder.left_msg.setText("");
            viewHolder.right_msg.setText("");
            viewHolder.left_msg.setTextColor(Color.argb(255, 136, 136, 136));
            viewHolder.right_msg.setTextColor(Color.argb(255, 136, 136, 136));
            viewHolder.left_msg.setOnClickListener(null);
            viewHolder.right_msg.setOnClickListener(null);
            // Type 1 rows only show a status text on the right label. A Status outside 1 to 3
            // leaves both labels empty, as does any Type other than 1 or 2.
            if (lists.get(position).getType().equals("1")) {
                if (lists.get(position).getStatus().equals("1")) {
                    viewHolder.right_msg.setText("等待验证");
                } else if (lists.get(position).getStatus().equals("2")) {
                    viewHolder.right_msg.setText("已被同意");
                } else if (lists.get(position).getStatus().equals("3")) {
                    viewHolder.right_msg.setText("已被拒绝");
                }
            } else if (lists.get(position).getType().equals("2")) {
                // Only Type 2 rows with Status 1 get two highlighted, clickable labels. Left sets
                // Status 2 and sends isGree 1; right sets Status 3 and sends isGree 0.
                if (lists.get(position).getStatus().equals("1")) {
                    viewHolder.left_msg.setText("同意");
                    viewHolder.left_msg.setTextColor(Color.argb(255, 30, 208, 217));
                    viewHolder.right_msg.setText("拒绝");
                    viewHolder.right_msg.setTextColor(Color.argb(255, 30, 208, 217));
                    // The answer goes into the row's views and its NTFInfo, so the row still shows it
                    // when it is bound again; binding it again now leaves its labels inert.
                    viewHolder.left_msg.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            viewHolder.left_msg.setText("");
                            viewHolder.right_msg.setText("已同意");
                            viewHolder.left_msg.setTextColor(Color.argb(255, 136, 136, 136));
                            viewHolder.right_msg.setTextColor(Color.argb(255, 136, 136, 136));
                            lists.get(position).setStatus("2");
                            notifyDataSetChanged();
                            // With Type 1, the handler shows the success toast when the server
                            // answers Code 1.
                            new MyAsync(viewHolder.FromUserId, viewHolder.ToUserId, 1, "1").execute();

                        }
                    });
                    viewHolder.right_msg.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            viewHolder.left_msg.setText("");
                            viewHolder.right_msg.setText("已拒绝");
                            viewHolder.left_msg.setTextColor(Color.argb(255, 136, 136, 136));
                            viewHolder.right_msg.setTextColor(Color.argb(255, 136, 136, 136));
                            lists.get(position).setStatus("3");
                            notifyDataSetChanged();
                            // With Type 2, a successful answer shows no toast; only a failure is
                            // reported, followed by a reload.
                            new MyAsync(viewHolder.FromUserId, viewHolder.ToUserId, 2, "0").execute();
                        }
                    });
                } else if (lists.get(position).getStatus().equals("2")) {
                    viewHolder.right_msg.setText("已同意");
                } else if (lists.get(position).getStatus().equals("3")) {
                    viewHolder.right_msg.setText("已拒绝");
                }
            }

            return convertView;
        }


        /**
         * One holder per inflated row, stored as the row's tag. It caches the row's views and the
         * user ids of the item last bound to it.
         */
        class ViewHolder {
            private String FromUserId;
            private String ToUserId;
            private RoundImageView user_url;
            private TextView user_name;
            private TextView user_area;
            private TextView left_msg;
            private TextView right_msg;

        }
    }


}
