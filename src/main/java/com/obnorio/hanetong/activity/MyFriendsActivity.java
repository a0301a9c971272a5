/*
 * Hosts a three-tab social screen that swaps a conversation list, the friend list or the
 * notification list into the single container myfriend_rlayout, marking the chosen tab by giving
 * it the l_express1_button background and the other two l_express2_button. It also registers a
 * Rong IM user-info provider that resolves user IDs from the locally stored SomeBodyInfo rows and,
 * while scanning, caches the logged-in user's own entry. Friends is shown first; onResume then
 * honours a "type" extra to jump to notifications ("1") or friends ("2").
 */
package com.obnorio.hanetong.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.bean.MyPackage;
import com.obnorio.hanetong.fragment.FriendFragment;
import com.obnorio.hanetong.fragment.NotificationFragment;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class MyFriendsActivity extends FragmentActivity {

    /**
     * Tab labels; exactly one carries the selected background after any tab switch.
     */
    TextView tv_chat,tv_friend,tv_notification;
    /**
     * Shared database handle assigned in init and read later by the user-info provider on each
     * lookup.
     */
    DbUtils dbUtils;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_myfriend);
        // Finishing after the launch means Back from the add-friends screen does not return here.
        findViewById(R.id.myfriend_addfriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyFriendsActivity.this, AddFriendsActivity.class));
                finish();
            }
        });

        findViewById(R.id.friends_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before the provider and listeners below, since it assigns dbUtils and the three
        // TextViews; calling setOnClickListener before it would throw a NullPointerException.
        init();
        // The stored "PhoneNo" value is the logged-in user's ID, compared against each contact row
        // in the provider.
        final SharedPreferences preferences = getApplicationContext().getSharedPreferences("LoginInfo", getApplicationContext().MODE_PRIVATE);
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                try {
                    // Every lookup reloads all stored contacts and scans them in order; there is
                    // no per-ID query.
                    List<MyPackage.SomeBodyInfo> list = dbUtils.findAll(Selector.from(MyPackage.SomeBodyInfo.class));
                    boolean b = true;
                    if (list != null && list.size() > 0) {
                        for (MyPackage.SomeBodyInfo sb : list) {
                            // A side effect of any scan: when the logged-in user's row is passed,
                            // its name and icon are put into Rong's user-info cache under that
                            // phone number.
                            if (sb.getUserId().equals(preferences.getString("PhoneNo",""))){
                                RongContext.getInstance().getUserInfoCache().put(preferences.getString("PhoneNo",""),new UserInfo(sb.getUserId(), sb.getUserName(), Uri.parse(sb.getUserIconUrl())));
                            }
                            // Returns at the first matching row, so rows after it, including the
                            // logged-in user's own row if it comes later, are not visited in this
                            // call.
                            if (sb.getUserId().equals(s)) {
                                return new UserInfo(sb.getUserId(), sb.getUserName(), Uri.parse(sb.getUserIconUrl()));
                            }
                        }
                        // No stored contact matches this user: drop the conversation
                        if (b) {
                            RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.PRIVATE, s);
                        }
                        return null;
                    } else {
                        // A null or empty table yields null and leaves all conversations in place.
                        return null;
                    }
                } catch (DbException e) {
                    // Database errors are printed and reported to Rong as an unknown user.
                    e.printStackTrace();
                    return null;
                }
            }
        }, true);

        tv_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationListFragment fragment = new ConversationListFragment();
                Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversationlist")
                        .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                        .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")
                        .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                        .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")
                        .build();
                fragment.setUri(uri);
                // replace removes whichever tab fragment currently fills the container, so only
                // one tab's content is attached at a time.
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.myfriend_rlayout, fragment);
                fragmentTransaction.commit();
                tv_chat.setBackgroundResource(R.drawable.l_express1_button);
                tv_friend.setBackgroundResource(R.drawable.l_express2_button);
                tv_notification.setBackgroundResource(R.drawable.l_express2_button);
            }
        });

        tv_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.myfriend_rlayout, new FriendFragment());
                fragmentTransaction.commit();
                tv_friend.setBackgroundResource(R.drawable.l_express1_button);
                tv_notification.setBackgroundResource(R.drawable.l_express2_button);
                tv_chat.setBackgroundResource(R.drawable.l_express2_button);
            }
        });

        tv_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.myfriend_rlayout, new NotificationFragment());
                fragmentTransaction.commit();
                tv_notification.setBackgroundResource(R.drawable.l_express1_button);
                tv_friend.setBackgroundResource(R.drawable.l_express2_button);
                tv_chat.setBackgroundResource(R.drawable.l_express2_button);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so a "type" extra reapplies its tab each time
        // the screen comes back; any other value keeps the current fragment.
        if (getIntent().getStringExtra("type") != null) {
            if (getIntent().getStringExtra("type").equals("1")) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.myfriend_rlayout, new NotificationFragment());
                fragmentTransaction.commit();
                tv_notification.setBackgroundResource(R.drawable.l_express1_button);
                tv_friend.setBackgroundResource(R.drawable.l_express2_button);
                tv_chat.setBackgroundResource(R.drawable.l_express2_button);
            } else if (getIntent().getStringExtra("type").equals("2")) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.myfriend_rlayout, new FriendFragment());
                fragmentTransaction.commit();
                tv_friend.setBackgroundResource(R.drawable.l_express1_button);
                tv_notification.setBackgroundResource(R.drawable.l_express2_button);
                tv_chat.setBackgroundResource(R.drawable.l_express2_button);
            }
        }
    }

    private void init() {
        // The DbUtils instance comes from the application singleton, so it is shared with the rest
        // of the app.
        dbUtils = LocationApplication.getInstance().getDbUtils();
        tv_chat = (TextView) findViewById(R.id.myfriend_tv_chat);
        tv_friend = (TextView) findViewById(R.id.myfriend_tv_friend);
        tv_notification = (TextView) findViewById(R.id.myfriend_tv_notification);
        // Friends is the default tab; the tab backgrounds are not set here and keep their layout
        // values until a tab is chosen.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.myfriend_rlayout, new FriendFragment());
        fragmentTransaction.commit();
    }
}
