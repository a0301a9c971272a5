/*
 * Opens StoreInfoActivity the way a user does: MainActivity's market button, then a category on
 * the screen that starts. It then checks the place list the activity loads from the Backend. Rows
 * are read through the adapter of the list inside the pull-to-refresh view, while row() scrolls a
 * place into view to get its real child for clicks. pullUp fakes an upward drag at the list's end
 * to load the next page. The tests cover paging by ten, the call and map buttons, the category and
 * sort popups, and places with two phone numbers or none.
 */
package com.obnorio.hanetong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.Screens;
import com.obnorio.hanetong.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Nearby merchants: Home → 周边商家 → a category's places from the place search's stand-in, around 31/121. */
@RunWith(RobolectricTestRunner.class)
public class StoreInfoActivityTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The category's screen, as a user opens it from the main screen. */
    private static StoreInfoActivity open(int category) {
        // A new MainActivity is built on every call. Screens.follow then picks up each activity
        // the clicks start.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.market_button).performClick();
        Activity ambitus = Screens.follow(main);
        ambitus.findViewById(category).performClick();
        return (StoreInfoActivity) Screens.follow(ambitus);
    }

    private static ListView list(StoreInfoActivity info) {
        // Takes the ListView to be the pull-to-refresh container's child at index 1. If that
        // layout's child order changes, this cast breaks.
        return (ListView) ((ViewGroup) info.findViewById(R.id.storeinfo_ptrlistview)).getChildAt(1);
    }

    /** Name and distance of each row the list shows. */
    private static List<String> rows(StoreInfoActivity info) {
        ListView list = list(info);
        List<String> out = new ArrayList<String>();
        // Counts through the adapter, so every loaded place is read, including those off screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each entry is the name and the distance text joined by one space, such as "稻香糕团
            // 距离:249米".
            out.add(((TextView) row.findViewById(R.id.item_baidushop_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.item_baidushop_distance)).getText());
        }
        return out;
    }

    /** The row of the place, scrolled into view. */
    private static View row(StoreInfoActivity info, String name) {
        ListView list = list(info);
        int i = 0;
        while (!info.bsList.get(i).getName().equals(name)) i++;
        list.setSelection(i);
        Screens.idle(100);
        // Children are indexed from the first visible row. For example, place 7 with row 5 first
        // on screen is child 2. The 100 ms idle lets setSelection lay the row out first.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** Scrolls to the list's end and pulls it up, as a user asks for the next page. */
    private static void pullUp(StoreInfoActivity info) {
        ListView list = list(info);
        // The pull-up only loads more at the list's end, so the last row is selected first.
        list.setSelection(list.getCount() - 1);
        Screens.idle(100);
        View ptr = info.findViewById(R.id.storeinfo_ptrlistview);
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y value, all at x 100. A down at 400 followed by moves to
        // 300 and 50 drags 350 px upward, and the up at 50 ends the gesture.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 50}}) {
            // All events share the same down time and event time t. The final argument is
            // metaState 0.
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
        }
    }

    @Test
    public void foodListsTheNearestTenThenTheNextPage_callDialsAndMapMarksThePlace() {
        StoreInfoActivity info = open(R.id.ambitusstore_layout_food);
        // The first page holds the ten nearest food places, sorted by distance.
        assertTrue(Screens.waitFor(() -> list(info).getCount() == 10));
        assertEquals(Arrays.asList("稻香糕团 距离:249米", "老街生煎 距离:274米", "阿婆豆浆油条 距离:567米"), rows(info).subList(0, 3));

        pullUp(info);
        // The next page adds only two places, for twelve in total.
        assertTrue(Screens.waitFor(() -> list(info).getCount() == 12));
        // The food place beyond the 5 km asked for never shows.
        assertEquals(Arrays.asList("湖畔鱼庄 距离:2486米", "兰州拉面 距离:3214米"), rows(info).subList(10, 12));

        row(info, "老街生煎").findViewById(R.id.item_baidushop_call).performClick();
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        // The call button starts a view intent on a tel: URI; it does not dial directly.
        assertEquals("tel:021-59250101", dial.getData().toString());

        row(info, "老街生煎").findViewById(R.id.item_baidushop_map).performClick();
        Intent map = shadowOf(info).getNextStartedActivity();
        assertEquals(StoreMapActivity.class.getName(), map.getComponent().getClassName());
        // The map button sends type "one" with this place's coordinates as strings.
        assertEquals("one", map.getStringExtra("type"));
        assertEquals("31.0021", map.getStringExtra("lat"));
        assertEquals("121.0015", map.getStringExtra("lng"));
    }

    @Test
    public void aSubCategoryPicksItsPlaces_andSortingByRatingPutsTheBestFirst() {
        StoreInfoActivity info = open(R.id.ambitusstore_layout_shopping);
        // The shopping category's first page has only three places.
        assertTrue(Screens.waitFor(() -> list(info).getCount() == 3));

        info.findViewById(R.id.storeinfo_btn_classify).performClick();
        ListView types = (ListView) info.classifypw.getContentView().findViewById(R.id.popwindow_listview);
        // A null view is enough for performItemClick: type position 4, then its sub-type at
        // position 1, narrows the list to one place.
        types.performItemClick(null, 4, 4);
        ListView subTypes = (ListView) info.classifypw.getContentView().findViewById(R.id.popwindow_listview2);
        subTypes.performItemClick(null, 1, 1);
        assertTrue(Screens.waitFor(() -> rows(info).equals(Arrays.asList("福利彩票站 距离:294米"))));

        info.findViewById(R.id.storeinfo_btn_classify).performClick();
        // Positions 0 and 0 go back to a broad category: ten places, then twelve after a pull.
        types.performItemClick(null, 0, 0);
        subTypes.performItemClick(null, 0, 0);
        assertTrue(Screens.waitFor(() -> list(info).getCount() == 10));
        pullUp(info);
        assertTrue(Screens.waitFor(() -> list(info).getCount() == 12));
        info.findViewById(R.id.storeinfo_btn_screen).performClick();
        // Asks for the list sorted by rating while twelve rows are loaded.
        info.screenpw.getContentView().findViewById(R.id.popwindow_evaluate).performClick();
        // The list is dragged back before the sorted places arrive.
        long t = SystemClock.uptimeMillis();
        // A down at 50 followed by moves to 100 and 300 drags 250 px downward on the list while
        // the sorted request is still pending. The top-rated place must still come first.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            list(info).dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
        }
        assertTrue(Screens.waitFor(() -> !rows(info).isEmpty() && rows(info).get(0).startsWith("江南人家酒楼")));
        assertEquals("稻香糕团 距离:249米", rows(info).get(1));

        // After a further page, a new category starts again from its first.
        pullUp(info);
        // A further page is loaded first, so the next category pick must start from its own first
        // page, not the page reached here.
        assertTrue(Screens.waitFor(() -> list(info).getCount() == 12));
        info.findViewById(R.id.storeinfo_btn_classify).performClick();
        types.performItemClick(null, 4, 4);
        subTypes.performItemClick(null, 1, 1);
        assertTrue(Screens.waitFor(() -> rows(info).equals(Arrays.asList("福利彩票站 距离:294米"))));
    }

    @Test
    public void aPlaceWithTwoNumbersOffersBoth_oneWithNoneCannotBeCalled() {
        StoreInfoActivity info = open(R.id.ambitusstore_layout_food);
        assertTrue(Screens.waitFor(() -> list(info).getCount() == 10));
        // A place with no phone number has its call button disabled.
        assertFalse(row(info, "阿婆豆浆油条").findViewById(R.id.item_baidushop_call).isEnabled());

        row(info, "江南人家酒楼").findViewById(R.id.item_baidushop_call).performClick();
        // A place with two numbers opens a chooser dialog listing both. Picking position 1 starts
        // the intent for the second number.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView numbers = chooser.getListView();
        assertEquals(2, numbers.getCount());
        numbers.performItemClick(null, 1, 1);
        assertEquals("tel:021-59250104", shadowOf(info).getNextStartedActivity().getData().toString());
    }
}
