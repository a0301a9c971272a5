/*
 * Tests the friend search screen reached from MyFriendsActivity, which MyFriendsActivityTest.open
 * sets up for user 13800000001. Each search goes through find, which taps search, waits until the
 * screen either starts an activity or shows a toast, and follows what was started. A stranger's
 * page sends a request that lands in the backend's FriendRequest table and then in the requests
 * list; bad, own and unregistered numbers keep the search screen and only toast.
 */
package com.obnorio.hanetong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

/** Finding a user by phone number from MyFriendsActivity's 添加, and asking them to be a friend. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendsActivityTest {

    private Backend backend;
    private Activity search;

    @Before
    public void openSearch() throws Exception {
        backend = Backend.start();
        MyFriendsActivity friends = MyFriendsActivityTest.open("13800000001", "小明");
        friends.findViewById(R.id.myfriend_addfriend).performClick();
        search = Screens.follow(friends);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Searches the number; the page it opens, or null when it stays. */
    private Activity find(String phone) {
        ((EditText) search.findViewById(R.id.addfriend_userId)).setText(phone);
        // Clearing toasts first lets waitFor see this search's toast rather than one left from an
        // earlier find.
        ShadowToast.reset();
        search.findViewById(R.id.addfriend_search).performClick();
        Screens.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        // follow returns null when only a toast came, which the refusal assertions rely on.
        return Screens.follow(search);
    }

    @Test
    public void aStrangerFoundByNumberGetsMyRequest_whichWaitsAmongMyNotifications() {
        Activity page = find("13800000005");
        assertEquals(SomeBodyInfoActivity.class, page.getClass());
        assertEquals("老王", ((TextView) page.findViewById(R.id.somebodyinfo_userName)).getText());
        // The private-chat button stays hidden for someone who is not a friend.
        assertEquals(View.GONE, page.findViewById(R.id.somebodyinfo_privatechat).getVisibility());

        // The same button sends the request to a stranger; for a friend it shows f_delete2_button.
        page.findViewById(R.id.somebodyinfo_delete).performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null));
        Map<String, String> request = backend.row("FriendRequest", "ToUserId", "13800000005");
        assertEquals("13800000001", request.get("FromUserId"));
        assertEquals("1", request.get("Status"));
        Activity friends = Screens.follow(page);
        // Two requests are expected: the new one waiting for an answer and one from 小丽 already
        // there with agree and refuse buttons.
        assertTrue(Screens.waitFor(() -> MyFriendsActivityTest.requests(friends).size() == 2));
        assertEquals(Arrays.asList("老王  等待验证", "小丽 同意 拒绝"), MyFriendsActivityTest.requests(friends));
    }

    @Test
    public void theSearchRefusesABadNumberMyOwnAndAStranger_andOpensAFriendAsAFriend() {
        assertNull(find("1380000"));
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // A malformed number also clears the input.
        assertEquals("", ((EditText) search.findViewById(R.id.addfriend_userId)).getText().toString());
        assertNull(find("13800000001"));
        assertEquals("很抱歉,自己不能搜索自己！", ShadowToast.getTextOfLatestToast());
        assertNull(find("13900000000"));
        assertEquals("该用户未注册为瀚E通用户,无法搜索到信息！", ShadowToast.getTextOfLatestToast());

        Activity page = find("13800000002");
        assertEquals("小红", ((TextView) page.findViewById(R.id.somebodyinfo_userName)).getText());
        assertEquals("女", ((TextView) page.findViewById(R.id.somebodyinfo_userSex)).getText());
        ImageView button = (ImageView) page.findViewById(R.id.somebodyinfo_delete);
        assertEquals(R.drawable.f_delete2_button, shadowOf(button.getDrawable()).getCreatedFromResId());
    }
}
