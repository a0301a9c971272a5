/*
 * Drives the Mine tab of MainActivity under Robolectric. Each test gets a freshly started Backend
 * and a session logged in as one seeded phone number. Tests open the tab through mine(), move
 * between screens with tap() and Screens.follow, and answer dialogs with ok(). They then check
 * both the User row that backend.row returns and what the tab shows after back() pauses and
 * resumes the activity. The controller field is set only by mine(), so back() and the later
 * pause/resume need mine() to have run first. picker() and pick() chain the city list to a
 * community or service-point picker and check that the picker closes with result code 4.
 */
package com.obnorio.hanetong.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.Screens;
import com.obnorio.hanetong.activity.GovernmentActivity;
import com.obnorio.hanetong.activity.LogisticsBusChoose;
import com.obnorio.hanetong.activity.MyEstate;
import com.obnorio.hanetong.activity.MyServiceChoose;
import com.obnorio.hanetong.main.MainActivity;
import com.obnorio.hanetong.model.SortModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The Mine tab: my profile, my community and service point, my points and vouchers, logged in as a seeded user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineFragmentTest {

    /**
     * The seeded user's phone; every check of stored data looks up the User row by this value.
     */
    private static final String PHONE = "13800000001";
    private Backend backend;
    /**
     * Set in mine(); back() and the photo test reuse it to cycle the same activity through pause
     * and resume.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Runs before each test, so each one starts its own Backend and logs in as PHONE against it.
     */
    @Before
    public void logIn() throws Exception {
        backend = Backend.start();
        Screens.logIn(PHONE);
    }

    /**
     * Pairs with the start in logIn(): each test stops the backend it started.
     */
    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The main screen on its Mine tab, once the profile has loaded. */
    private MainActivity mine() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_tab_mine).performClick();
        // An empty nickname means the profile has not arrived yet; assertTrue fails the test if
        // waitFor returns false.
        assertTrue(Screens.waitFor(() -> text(main, R.id.Nick).length() > 0));
        return main;
    }

    /** Back on the main screen: the Mine tab loads the profile again. */
    private void back(MainActivity main, int id, String shown) {
        // The resume triggers the reload; the wait passes only once the view with this id shows
        // exactly the expected text.
        controller.pause().resume();
        assertTrue(Screens.waitFor(() -> text(main, id).equals(shown)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each call asks the backend for the row keyed by PhoneNo, so checks made after a save see
     * what that save stored.
     */
    private Map<String, String> user() {
        return backend.row("User", "PhoneNo", PHONE);
    }

    /** Taps the view and opens the screen it asks for. */
    private static Activity tap(Activity on, int id) {
        on.findViewById(id).performClick();
        return Screens.follow(on);
    }

    private static void ok() {
        // Confirms whichever alert dialog opened last, then calls Screens.idle(0) before the next
        // step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(0);
    }

    @Test
    public void profileEditsAreSaved_andTheMineTabShowsThem() throws Exception {
        MainActivity main = mine();
        // Tapping the avatar header opens the personal-info screen, which must show the seeded
        // nickname, sex and birthday.
        Activity person = tap(main, R.id.header);
        assertEquals("小明", text(person, R.id.Nick));
        assertEquals("男", text(person, R.id.Sex));
        assertEquals("1990-05-04", text(person, R.id.birthday));

        // Each field has its own dialog: a text field for the nickname, a list for the sex and a
        // date picker for the birthday.
        person.findViewById(R.id.Name_Edit).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Edit_Nick)).setText("阿明");
        ok();
        person.findViewById(R.id.Sex_Selection).performClick();
        // Item 1 of the sex list is stored as Sex "True", as the row check below shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ok();
        person.findViewById(R.id.birthday_selection).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 1 is February and the saved birthday is
        // 1991-02-03.
        date.updateDate(1991, 1, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(0);
        // No picture chosen: the avatar stays as it was.
        person.findViewById(R.id.save_info).performClick();
        // Saving finishes the personal-info screen.
        assertTrue(person.isFinishing());
        // The four fields are joined with spaces; an empty HeadPortrait leaves the string ending
        // in one space.
        assertEquals("阿明 True 1991-02-03 ", user().get("Nickname") + " " + user().get("Sex") + " "
                + user().get("Birthday") + " " + user().get("HeadPortrait"));
        // The tab shows the new nickname only after it reloads.
        back(main, R.id.Nick, "阿明");

        // A picture from the gallery, cut square by the system's crop screen.
        person = tap(main, R.id.header);
        // Item 1 of the photo dialog starts a pick intent. Its result, a content URI, makes the
        // screen start a crop intent, whose result carries the bitmap under "data".
        person.findViewById(R.id.Photo_Selection).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(person).getNextStartedActivity();
        shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(person).getNextStartedActivity();
        // A 100×100 red bitmap, so its width can be checked after it has been encoded and stored.
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(person).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        person.findViewById(R.id.save_info).performClick();
        // HeadPortrait holds the image as Base64; decoded, it must be 100 pixels wide, and the
        // nickname saved earlier must be kept.
        byte[] stored = Base64.decode(user().get("HeadPortrait"), Base64.DEFAULT);
        assertEquals(100, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
        assertEquals("阿明", user().get("Nickname"));
        // After the reload, the header gets a drawable once the stored avatar comes back.
        controller.pause().resume();
        ImageView header = (ImageView) main.findViewById(R.id.header);
        assertTrue(Screens.waitFor(() -> header.getDrawable() != null));
    }

    /** From the Mine row through the city list to the picker, whose list it returns. */
    private ListView picker(MainActivity main, int row, String city, Class<?> expected) throws Exception {
        // Both the community row and the service-point row open MyEstate, the city list.
        Activity estate = tap(main, row);
        assertEquals(MyEstate.class, estate.getClass());
        ListView cities = (ListView) estate.findViewById(R.id.xiaoqu_listview);
        int i = 0;
        while (!cities.getItemAtPosition(i).equals(city)) i++;
        // The position is passed as both position and id; no row view is needed, so the view is
        // null.
        cities.performItemClick(null, i, i);
        Activity picker = Screens.follow(estate);
        assertEquals(expected, picker.getClass());
        // The picker's rows are SortModel items, which pick() searches by name.
        return (ListView) picker.findViewById(R.id.listView1);
    }

    /** Picks the row of the name, which closes the picker with result 4. */
    private static Activity pick(ListView list, String name) {
        int i = 0;
        while (!((SortModel) list.getItemAtPosition(i)).getComName().equals(name)) i++;
        list.performItemClick(null, i, i);
        Activity picker = (Activity) list.getContext();
        assertTrue(picker.isFinishing());
        // Only the result code is checked; the data sent back is not inspected.
        assertEquals(4, shadowOf(picker).getResultCode());
        return picker;
    }

    @Test
    public void choosingMyCommunityStoresIt() throws Exception {
        MainActivity main = mine();
        assertEquals("阳光花园", text(main, R.id.Mine_XiaoQu));
        // Choosing 滨江苑 under 上海市 must store DistrictNo "2". The test waits for it because the
        // stored value may not be there yet.
        pick(picker(main, R.id.Mine_XiaoQu_Selection, "上海市", LogisticsBusChoose.class), "滨江苑");
        assertTrue(Screens.waitFor(() -> user().get("DistrictNo").equals("2")));
        // Only the district changes; the seeded nickname stays.
        assertEquals("小明", user().get("Nickname"));
        back(main, R.id.Mine_XiaoQu, "滨江苑");
    }

    @Test
    public void choosingMyServicePointStoresIt() throws Exception {
        MainActivity main = mine();
        assertEquals("阳光花园服务点", text(main, R.id.Mine_Service));
        // 翠湖服务点 is ServiceNo S0003; choosing it must leave DistrictNo at its seeded "1".
        pick(picker(main, R.id.MyService_Selection, "北京市", MyServiceChoose.class), "翠湖服务点");
        assertTrue(Screens.waitFor(() -> user().get("ServiceNo").equals("S0003")));
        assertEquals("1", user().get("DistrictNo"));
        back(main, R.id.Mine_Service, "翠湖服务点");
    }

    @Test
    public void aCityWithNoCommunitiesSaysSoAndCloses() throws Exception {
        MainActivity main = mine();
        // 广州市 has no communities, so the picker finishes as soon as it opens, shows the no_data
        // toast and stores nothing.
        ListView list = picker(main, R.id.Mine_XiaoQu_Selection, "广州市", LogisticsBusChoose.class);
        assertTrue(((Activity) list.getContext()).isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        assertEquals("1", user().get("DistrictNo"));
    }

    @Test
    public void myPointsAndVouchersOpenTheirPages() {
        MainActivity main = mine();
        // The seeded user has 20 points, and the points page must receive that same number in its
        // query string.
        assertEquals("20", text(main, R.id.integration));
        // Both buttons open GovernmentActivity; each is checked by its title and the URL its web
        // view last loaded.
        Activity points = tap(main, R.id.my_integration_btn);
        assertEquals(GovernmentActivity.class, points.getClass());
        assertEquals("我的积分", text(points, R.id.government_title));
        assertEquals("http://203.0.113.10:8006/AssetsManage/Integration?Integration=20",
                shadowOf((WebView) points.findViewById(R.id.government_webview)).getLastLoadedUrl());
        Activity vouchers = tap(main, R.id.my_voucher_btn);
        assertEquals("我的抵用券", text(vouchers, R.id.government_title));
        assertEquals("http://203.0.113.10:8006/AssetsManage/Voucher",
                shadowOf((WebView) vouchers.findViewById(R.id.government_webview)).getLastLoadedUrl());
    }
}
