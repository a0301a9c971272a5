package com.obnorio.hanetong.activity.estate_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The property hub and the house picker, against the backend stand-in, logged in as a seeded user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EstateScreensTest {

    private Backend backend;

    @Before
    public void logIn() throws Exception {
        backend = Backend.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE).edit()
                .putString("PhoneNo", "13800000001").putBoolean("Status", true).commit();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theHubOpensMyCommunitysManagerAndItsNotices() throws Exception {
        EstateManagementActivity hub = Robolectric.buildActivity(EstateManagementActivity.class).setup().get();
        LinearLayout eboys = (LinearLayout) hub.findViewById(R.id.estatemanagement_eboys);
        ListView notices = (ListView) ((ViewGroup) hub.findViewById(R.id.estatemanagement_notices)).getChildAt(1);
        assertTrue(Screens.waitFor(() -> eboys.getChildCount() == 1 && notices.getCount() == 3));
        Screens.save(hub, "estate-hub");
        assertEquals("阳光花园", text(hub, R.id.estatemanagement_district));

        eboys.getChildAt(0).performClick();
        Activity eboy = Screens.follow(hub);
        assertEquals(EstateboyActivity.class, eboy.getClass());
        assertEquals("王建国", text(eboy, R.id.eboy_name));
        // The stand-in rates the manager by the comments it holds: one, of 4 stars.
        assertEquals("1评论数", text(eboy, R.id.eboy_commentNo));

        notices.getChildAt(0).performClick();
        Activity notice = Screens.follow(hub);
        assertEquals(NoticeDetailsActivity.class, notice.getClass());
        assertEquals("小区公告", text(notice, R.id.noticedetails_type));
        assertEquals("春季绿化", text(notice, R.id.noticedetails_title));
    }

    /** Taps a row of AddHouseActivity, picks the name in the ChoiceHouseActivity it opens, and hands the result back. */
    private void choose(AddHouseActivity add, int row, String name, int resultCode) throws Exception {
        add.findViewById(row).performClick();
        Intent asked = shadowOf(add).getNextStartedActivityForResult().intent;
        ChoiceHouseActivity choice = Robolectric.buildActivity(ChoiceHouseActivity.class, asked).setup().get();
        ListView list = (ListView) choice.findViewById(R.id.choicehouse_listview);
        assertTrue(Screens.waitFor(() -> list.getCount() > 0));
        Screens.save(choice, "estate-choice-" + resultCode);
        int i = 0;
        while (!list.getItemAtPosition(i).equals(name)) i++;
        list.performItemClick(null, i, i);
        assertTrue(choice.isFinishing());
        assertEquals(resultCode, shadowOf(choice).getResultCode());
        shadowOf(add).receiveResult(asked, resultCode, shadowOf(choice).getResultIntent());
    }

    @Test
    public void choiceHouseReturnsEachLevelUnderItsResultCode() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddHouseActivity.class).putExtra("type", "添加");
        AddHouseActivity add = Robolectric.buildActivity(AddHouseActivity.class, intent).setup().get();
        choose(add, R.id.addhouse_rlayout1, "阳光花园", 1);
        choose(add, R.id.addhouse_rlayout2, "1号楼", 2);
        choose(add, R.id.addhouse_rlayout3, "2单元", 3);
        choose(add, R.id.addhouse_rlayout4, "201", 4);
        assertEquals("阳光花园 1号楼 2单元 201", text(add, R.id.addhouse_tv1) + " " + text(add, R.id.addhouse_tv2)
                + " " + text(add, R.id.addhouse_tv3) + " " + text(add, R.id.addhouse_tv4));

        // A building with no units: AddHouseActivity's probe (Code -2) disables the unit row.
        assertTrue(add.findViewById(R.id.addhouse_rlayout3).isEnabled());
        choose(add, R.id.addhouse_rlayout2, "3号楼", 2);
        assertTrue(Screens.waitFor(() -> !add.findViewById(R.id.addhouse_rlayout3).isEnabled()));
        assertFalse(text(add, R.id.addhouse_tv2).isEmpty());
    }
}
