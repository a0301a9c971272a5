/*
 * Drives MyPackageActivity under Robolectric against a Backend started before each test and
 * stopped after it. Each page's rows are read through its list adapter. One test checks the rows
 * of the first two pages and that the finish button closes the screen. The other two share a
 * helper that switches the pager to the third page, waits for its two records and taps the first
 * record's delete. One then confirms and checks that the record left both the backend and the
 * list. The other cuts the network before confirming and checks the toasts and the emptied list.
 */
package com.obnorio.hanetong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My parcels (J33): the pages waiting for pick-up, on the way and picked up, fed by the backend stand-in's parcels. */
@RunWith(RobolectricTestRunner.class)
public class MyPackageActivityTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Number and place of each row the page's list shows. */
    private static List<String> rows(Fragment page) {
        // Needs the page's view to exist: a fragment's getView() is null before its view is
        // created, and this line would then throw.
        ListView list = (ListView) page.getView().findViewById(R.id.mypackage_listview);
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<String>();
        // Rows come from the adapter, not the ListView's children, so rows scrolled off screen or
        // not yet laid out still count. A null convertView makes getView build a fresh row each
        // time.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Each entry is the order number, " | ", then the place text. A parcel with no place
            // yet ends in " | " with nothing after it, as the on-the-way assertion expects.
            out.add(((TextView) row.findViewById(R.id.mypackage_Textview_OrderNo)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.mypackage_Textview_Position)).getText());
        }
        return out;
    }

    @Test
    public void waitingPageShowsTheUsersPickUpCodes_onTheWayPageTheParcelsNotYetInALocker() throws Exception {
        // Logged in as LoginActivity leaves it.
        Screens.logIn("13800000001");
        // setup() takes the activity through create, start, resume and visible, so the pages have
        // started loading when it returns.
        MyPackageActivity activity = Robolectric.buildActivity(MyPackageActivity.class).setup().get();
        Fragment waiting = activity.listFragments.get(0), onTheWay = activity.listFragments.get(1);
        // The lists fill after setup returns, so the test waits through Screens.waitFor until both
        // pages have rows. Comparing at once could see empty lists.
        assertTrue(Screens.waitFor(() -> !rows(waiting).isEmpty() && !rows(onTheWay).isEmpty()));

        assertEquals(Arrays.asList("SF1234567890 | 阳光花园1号柜 B03  取件码:482915",
                "YT9876543210 | 阳光花园1号柜 A07  取件码:730264"), rows(waiting));
        assertEquals(Arrays.asList("ZT5550001112 | "), rows(onTheWay));

        // isFinishing() turns true as soon as finish() has been called, so this checks that the
        // button closes the screen.
        activity.findViewById(R.id.mypackage_finish).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Opens the picked-up parcels tab, which lists two records, and taps the first one's delete. */
    private static Fragment tapDeleteOnTheFirstPickedUp() {
        Screens.logIn("13800000001");
        MyPackageActivity activity = Robolectric.buildActivity(MyPackageActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.mypackage_ViewPager)).setCurrentItem(2);
        // Lets the page switch run before the third fragment's view and rows are read.
        Screens.idle(0);
        Fragment pickedUp = activity.listFragments.get(2);
        // Exactly two records must arrive. The next assertion pins the first one to the EMS parcel
        // that both callers expect to be deleted.
        assertTrue(Screens.waitFor(() -> rows(pickedUp).size() == 2));
        assertTrue(rows(pickedUp).get(0).startsWith("EMS1122334455"));

        ListView list = (ListView) pickedUp.getView().findViewById(R.id.mypackage_listview);
        // The click goes to a freshly built row from the adapter, not a visible child. Callers
        // expect it to open the confirm dialog they then read back through ShadowAlertDialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.mypackage_Iv_delete).performClick();
        // Returns the page so that callers can read its rows again after the dialog is answered.
        return pickedUp;
    }

    @Test
    public void aPickedUpParcelsRecordIsDeletedOnConfirming() throws Exception {
        Fragment pickedUp = tapDeleteOnTheFirstPickedUp();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> rows(pickedUp).size() == 1));
        // The record must be gone from the backend's Parcel table, not just hidden. The second
        // record, SF2233445566, then moves up to first place.
        assertTrue(backend.row("Parcel", "ExpressNo", "EMS1122334455") == null);
        assertTrue(rows(pickedUp).get(0).startsWith("SF2233445566"));
    }

    @Test
    public void aDeleteConfirmedAsTheNetworkDropsSaysSo_andTheListThatFailsToComeIsEmptied() throws Exception {
        Fragment pickedUp = tapDeleteOnTheFirstPickedUp();
        Activity activity = pickedUp.getActivity();
        ListView list = (ListView) pickedUp.getView().findViewById(R.id.mypackage_listview);
        // The network drops while the confirm is open, and the list asked for after the delete fails.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Registers a handler for the picked-up list path that returns the UnknownHostException
        // name. The list that is fetched after the delete therefore fails.
        backend.on("/ExpressInfo/GetedExpressInfoList", p -> "java.net.UnknownHostException");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the network-error toast. The next assertion also requires that the
        // Net_Unavailable string was shown as a toast at some point.
        assertTrue(Screens.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.Net_Unavailable)));
        // The delete itself still reaches the backend, even though the device reports no active
        // network.
        assertNull(backend.row("Parcel", "ExpressNo", "EMS1122334455"));
        // The failed list request must leave the list with no rows, not with the record that
        // remained.
        assertEquals(0, list.getCount());
    }
}
