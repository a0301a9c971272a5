/*
 * Robolectric tests of the friends screen reached from the main screen's friends tab, run against
 * a fresh Backend and an emptied RongIM conversation list. open writes the LoginInfo preferences,
 * taps the tab and follows to MyFriendsActivity. friends, requests and conversations render its
 * three lists into text through their adapters. The tests use the Backend's FriendRequest Status
 * values as seeded and asserted here: 1 is pending, 2 accepted, 3 refused. They check the friend
 * list and its local cache table, the empty picture, accepting and refusing requests, that a
 * rebound row and a second tap send nothing, a failed load after leaving the tab, and deleting a
 * friend from their page.
 */
package com.obnorio.hanetong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.Screens;
import com.obnorio.hanetong.bean.MyPackage;
import com.obnorio.hanetong.main.MainActivity;
import com.lidroid.xutils.db.sqlite.Selector;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Friends: the main screen's 好友 tab → MyFriendsActivity's friends, conversations and friend requests. */
@RunWith(RobolectricTestRunner.class)
public class MyFriendsActivityTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // The Backend is started before any conversation cleanup, and each test gets its own.
        backend = Backend.start();
        // Removes every conversation the RongIM client holds, so conversations starts each test
        // from an empty list.
        for (Conversation c : RongIM.getInstance().getRongIMClient().getConversationList()) {
            RongIM.getInstance().getRongIMClient().removeConversation(c.getConversationType(), c.getTargetId());
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Logged in as LoginActivity and the Mine tab leave it, the main screen's 好友 tab tapped. */
    static MyFriendsActivity open(String phone, String name) {
        // PhoneNo and UserName are the user the screens act as, and Status true marks that user as
        // logged in.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE).edit()
                .putString("PhoneNo", phone).putString("UserName", name).putBoolean("Status", true).commit();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_friends).performClick();
        return (MyFriendsActivity) Screens.follow(main);
    }

    /** The texts of each row the list shows. */
    private static List<String> rows(Activity activity, int list, int... ids) {
        ListView view = (ListView) activity.findViewById(list);
        List<String> out = new ArrayList<String>();
        // A missing list view gives an empty result instead of throwing, so waitFor can poll
        // before the fragment's list exists.
        for (int i = 0; view != null && i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            StringBuilder text = new StringBuilder();
            for (int id : ids) text.append(((TextView) row.findViewById(id)).getText()).append(' ');
            // The texts are joined with spaces and trimmed, so an empty middle label leaves two
            // spaces, as in "name  status" for an answered request.
            out.add(text.toString().trim());
        }
        return out;
    }

    private static List<String> friends(Activity activity) {
        return rows(activity, R.id.friendsfragment_listview, R.id.item_friend_name, R.id.item_friend_address);
    }

    static List<String> requests(Activity activity) {
        return rows(activity, R.id.notificationfragment_listview, R.id.item_ntf_name, R.id.left_msg, R.id.right_msg);
    }

    /** The names the conversation tab lists. */
    private static List<String> conversations(FragmentActivity activity) {
        // Switches to the conversation tab and idles 100 ms so its fragment is attached. The
        // fragment's root view is taken as the ListView.
        activity.findViewById(R.id.myfriend_tv_chat).performClick();
        Screens.idle(100);
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.myfriend_rlayout).getView();
        List<String> out = new ArrayList<String>();
        // Relies on each item's toString giving the name the list shows.
        for (int i = 0; i < list.getCount(); i++) out.add(list.getItemAtPosition(i).toString());
        return out;
    }

    /**
     * True only when the Friend table holds both directions, a to b and b to a.
     */
    private boolean friendsInStandIn(String a, String b) {
        for (Map<String, String> f : backend.where("Friend", "PhoneNo", a)) {
            if (f.get("FphoneNo").equals(b) && backend.where("Friend", "PhoneNo", b).stream()
                    .anyMatch(g -> g.get("FphoneNo").equals(a))) return true;
        }
        return false;
    }

    @Test
    public void theFriendsTabListsAndCachesMyFriends_chatStartsAConversationUnderTheirName() throws Exception {
        MyFriendsActivity activity = open("13800000001", "小明");
        // Friends load asynchronously, so waitFor polls until both rows are listed.
        assertTrue(Screens.waitFor(() -> friends(activity).size() == 2));
        assertEquals(Arrays.asList("小红 滨江苑", "小刚 阳光花园"), friends(activity));
        // The app's DbUtils cache holds the friends in list order, followed by the logged-in user.
        List<MyPackage.SomeBodyInfo> table = LocationApplication.getInstance().getDbUtils()
                .findAll(Selector.from(MyPackage.SomeBodyInfo.class));
        List<String> cached = new ArrayList<String>();
        for (MyPackage.SomeBodyInfo s : table) cached.add(s.getUserId() + " " + s.getUserName());
        assertEquals(Arrays.asList("13800000002 小红", "13800000003 小刚", "13800000001 小明"), cached);

        ListView list = (ListView) activity.findViewById(R.id.friendsfragment_listview);
        // Child 1 is the second row laid out. Its chat button starts a conversation listed under
        // that friend's name.
        list.getChildAt(1).findViewById(R.id.item_friend_chat).performClick();
        assertEquals(Arrays.asList("小刚"), conversations(activity));
    }

    @Test
    public void aUserWithNoFriendsSeesTheEmptyPicture() {
        MyFriendsActivity activity = open("13800000005", "老王");
        View empty = activity.findViewById(R.id.friendfragment_llayout_bg);
        assertTrue(Screens.waitFor(() -> empty.getVisibility() == View.VISIBLE));
    }

    @Test
    public void acceptingARequestMakesUsFriendsBothWays() throws Exception {
        MyFriendsActivity activity = open("13800000001", "小明");
        activity.findViewById(R.id.myfriend_tv_notification).performClick();
        assertTrue(Screens.waitFor(() -> requests(activity).size() == 1));
        assertEquals(Arrays.asList("小丽 同意 拒绝"), requests(activity));

        ListView list = (ListView) activity.findViewById(R.id.notificationfragment_listview);
        // The left label of a pending request accepts it.
        list.getChildAt(0).findViewById(R.id.left_msg).performClick();
        assertTrue(Screens.waitFor(() -> friendsInStandIn("13800000001", "13800000004")));
        // Status 2 marks the request accepted on the server.
        assertEquals("2", backend.row("FriendRequest", "FromUserId", "13800000004").get("Status"));
        // Bound again, the row keeps the answer.
        assertEquals(Arrays.asList("小丽  已同意"), requests(activity));
        // Its labels take no second answer.
        Screens.idle(100);
        // A tap on the refuse label after accepting must send nothing: after 500 ms only one
        // accept call has reached the Backend.
        list.getChildAt(0).findViewById(R.id.right_msg).performClick();
        Thread.sleep(500);
        assertEquals(1, backend.requests.stream().filter(r -> r.endsWith("/Friends/IsAddFriend")).count());

        activity.findViewById(R.id.myfriend_tv_friend).performClick();
        // Accepting adds the new friend as the third row of the friends list.
        assertTrue(Screens.waitFor(() -> friends(activity).size() == 3));
        assertEquals("小丽 滨江苑", friends(activity).get(2));
    }

    @Test
    public void refusingARequestLeavesUsStrangers() {
        // A pending request (Status 1) from the user who has no friends, listed before the seeded
        // one.
        backend.insert("FriendRequest", "FromUserId", "13800000005", "ToUserId", "13800000001", "Status", "1");
        MyFriendsActivity activity = open("13800000001", "小明");
        activity.findViewById(R.id.myfriend_tv_notification).performClick();
        assertTrue(Screens.waitFor(() -> requests(activity).size() == 2));
        assertEquals(Arrays.asList("老王 同意 拒绝", "小丽 同意 拒绝"), requests(activity));

        ListView list = (ListView) activity.findViewById(R.id.notificationfragment_listview);
        list.getChildAt(0).findViewById(R.id.right_msg).performClick();
        // Status 3 marks the request refused, and the row changes while the other request keeps
        // its buttons.
        assertTrue(Screens.waitFor(() -> "3".equals(backend.row("FriendRequest", "FromUserId", "13800000005").get("Status"))));
        assertEquals(Arrays.asList("老王  已拒绝", "小丽 同意 拒绝"), requests(activity));
        assertFalse(friendsInStandIn("13800000001", "13800000005"));
    }

    @Test
    public void aRowBoundAgainToARequestNotMineToAnswerAnswersNothing() throws Exception {
        // A pending request sent by the logged-in user, shown with a waiting label instead of
        // buttons.
        backend.insert("FriendRequest", "FromUserId", "13800000001", "ToUserId", "13800000005", "Status", "1");
        MyFriendsActivity activity = open("13800000001", "小明");
        activity.findViewById(R.id.myfriend_tv_notification).performClick();
        assertTrue(Screens.waitFor(() -> requests(activity).size() == 2));
        assertEquals(Arrays.asList("老王  等待验证", "小丽 同意 拒绝"), requests(activity));

        // Scrolling, the row that showed 小丽's request is bound to my own request to 老王.
        ListView list = (ListView) activity.findViewById(R.id.notificationfragment_listview);
        // The view built for row 1 is passed as convertView for row 0, so a row that had accept
        // and refuse handlers is rebound to the user's own request.
        View row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        row.findViewById(R.id.left_msg).performClick();
        Thread.sleep(500);
        Screens.idle(0);
        // The request stays pending and no friendship appears, so the rebound row's handler
        // answered nothing.
        assertEquals("1", backend.where("FriendRequest", "FromUserId", "13800000001").get(0).get("Status"));
        assertFalse(friendsInStandIn("13800000001", "13800000005"));
    }

    @Test
    public void anAnswerTheServerTakesNotIsSaid_andTheRequestShownAsItStands() {
        MyFriendsActivity activity = open("13800000001", "小明");
        activity.findViewById(R.id.myfriend_tv_notification).performClick();
        assertTrue(Screens.waitFor(() -> requests(activity).size() == 1));
        // Meanwhile I refused 小丽 on another phone.
        backend.row("FriendRequest", "FromUserId", "13800000004").put("Status", "3");

        ListView list = (ListView) activity.findViewById(R.id.notificationfragment_listview);
        list.getChildAt(0).findViewById(R.id.left_msg).performClick();
        assertTrue(Screens.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Screens.waitFor(() -> requests(activity).equals(Arrays.asList("小丽  已拒绝"))));
        assertFalse(friendsInStandIn("13800000001", "13800000004"));
    }

    @Test
    public void leavingTheRequestsBeforeTheirFailedLoadArrivesIsQuiet() {
        MyFriendsActivity activity = open("13800000001", "小明");
        assertTrue(Screens.waitFor(() -> friends(activity).size() == 2));
        // The requests endpoint now answers with an HTML error page instead of data.
        backend.on("/Friends/GetVerifyInfo", p -> "<html>502 Bad Gateway</html>");
        FragmentManager fragments = activity.getSupportFragmentManager();
        activity.findViewById(R.id.myfriend_tv_notification).performClick();
        // executePendingTransactions commits each tab switch at once, so the requests fragment is
        // left before its failed reply arrives.
        fragments.executePendingTransactions();
        activity.findViewById(R.id.myfriend_tv_friend).performClick();
        fragments.executePendingTransactions();
        // The friends load after the requests' one, so its list shows after the requests' reply is handled.
        assertTrue(Screens.waitFor(() -> friends(activity).size() == 2));
    }

    @Test
    public void aFriendsPageDeletesThemOnceConfirmed_andTheirConversationGoes() {
        MyFriendsActivity activity = open("13800000001", "小明");
        assertTrue(Screens.waitFor(() -> friends(activity).size() == 2));
        ListView list = (ListView) activity.findViewById(R.id.friendsfragment_listview);
        list.getChildAt(1).findViewById(R.id.item_friend_chat).performClick();
        // Chat is tapped first so that a conversation exists for the deletion to remove.
        list.getChildAt(1).findViewById(R.id.item_friend_icon).performClick();
        Activity page = Screens.follow(activity);
        assertEquals(SomeBodyInfoActivity.class, page.getClass());
        assertEquals("小刚", ((TextView) page.findViewById(R.id.somebodyinfo_userName)).getText());
        assertEquals("男", ((TextView) page.findViewById(R.id.somebodyinfo_userSex)).getText());
        assertEquals("阳光花园", ((TextView) page.findViewById(R.id.somebodyinfo_userArea)).getText());

        page.findViewById(R.id.somebodyinfo_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle(500);
        assertTrue(friendsInStandIn("13800000001", "13800000003"));

        page.findViewById(R.id.somebodyinfo_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button confirms, and waitFor holds until the page starts the friends screen
        // again.
        assertTrue(Screens.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null));
        assertFalse(friendsInStandIn("13800000001", "13800000003"));
        // The deleted friend has no Friend rows left at all, not just the row pointing back to the
        // user.
        assertTrue(backend.where("Friend", "PhoneNo", "13800000003").isEmpty());
        MyFriendsActivity back = (MyFriendsActivity) Screens.follow(page);
        assertTrue(Screens.waitFor(() -> friends(back).size() == 1));
        assertEquals(Arrays.asList("小红 滨江苑"), friends(back));
        // The conversation started above is gone along with the friendship.
        assertTrue(conversations(back).isEmpty());
    }
}
