/*
 * Drives the property-services screens under Robolectric against an in-process backend, with a
 * seeded user logged in and the hub activity built before each test. Each test taps a view,
 * follows the started intent into the next activity with Screens.follow, and waits on list counts,
 * toasts or finishing flags with Screens.waitFor, since replies arrive off the main thread. It
 * then reads back the rows the backend stored. Helpers index a PullToRefreshListView's children: 0
 * is the top loading line, 1 the list, 2 the bottom loading line. Backend.on swaps one route's
 * reply to inject server errors partway through a test.
 */
package com.obnorio.hanetong.activity.estate_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The property services (物业), against the backend stand-in, logged in as a seeded user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EstateScreensTest {

    private Backend backend;
    private EstateManagementActivity hub;

    @Before
    public void logIn() throws Exception {
        // The backend starts before the login and before the hub is built, because the hub sends
        // its requests while it is being set up.
        backend = Backend.start();
        Screens.logIn("13800000001");
        // setup() runs create through resume. Tests that reach the hub from MainActivity replace
        // this field.
        hub = Robolectric.buildActivity(EstateManagementActivity.class).setup().get();
    }

    @After
    public void stopBackend() {
        // Each test starts its own backend in logIn, and this stop pairs with that start.
        backend.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list inside a PullToRefreshListView. */
    private static ListView list(Activity activity, int id) {
        // Child 1 is the list, between the top loading line (child 0) and the bottom one (child 2)
        // that loading() checks.
        return (ListView) ((ViewGroup) activity.findViewById(id)).getChildAt(1);
    }

    /** Drags a PullToRefreshListView down (up, if !down) past a quarter of its height, as a finger does. */
    private static void pull(Activity activity, int id, boolean down) {
        // The screen is laid out first so getWidth and getHeight are non-zero; otherwise x, top
        // and bottom would all be 0 and the drag would not move.
        Screens.layout(activity);
        View view = activity.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // For a 1000-pixel-high view, a down pull goes from y=100 to y=800. That is 700 pixels,
        // well past the quarter (250) the doc comment names. An up pull runs the same path in
        // reverse.
        float x = view.getWidth() / 2f, top = view.getHeight() * 0.1f, bottom = view.getHeight() * 0.8f;
        // The event times t, t+50 and t+100 keep down, move and up in order, as one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, down ? top : bottom, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, down ? bottom : top, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, down ? bottom : top, 0));
    }

    /** Whether a PullToRefreshListView shows its loading line at the top (0) or the end (2). */
    private static boolean loading(Activity activity, int id, int line) {
        // Pass 0 for the top line (a pull down) or 2 for the bottom line (a pull up).
        return ((ViewGroup) activity.findViewById(id)).getChildAt(line).getVisibility() == View.VISIBLE;
    }

    /** Runs the main looper one task at a time until the condition holds, so no later task (a layout) has run. */
    private static boolean step(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 600 rounds. An idle looper sleeps 50 ms so replies from other
        // threads can post, which bounds the idle wait near 30 seconds. A busy looper runs exactly
        // one task, so the check runs between tasks.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(50);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The condition is evaluated once more, so the caller asserts on the state at the moment
        // the loop ended.
        return condition.getAsBoolean();
    }

    /** Opens one of the hub's entries. */
    private Activity open(int entry) {
        hub.findViewById(entry).performClick();
        // The tap only starts an intent, and Screens.follow turns it into the next activity.
        return Screens.follow(hub);
    }

    /** Taps the picture grid's add cell and picks a picture in the gallery the screen opens. */
    private static void pickPicture(PublishPictureActivity screen) throws Exception {
        GridView grid = (GridView) screen.findViewById(R.id.publishpicture_grid);
        // The add cell is the grid's last position; with no picture yet the grid has one cell, so
        // the position is 0.
        grid.performItemClick(null, grid.getCount() - 1, grid.getCount() - 1);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The screen must ask with ACTION_PICK, as a gallery request.
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The PNG bytes go into a real temp file so the file URI handed back points at readable
        // data.
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), Backend.png("photo"));
        // receiveResult sends the picked URI to the screen's onActivityResult with RESULT_OK, as a
        // gallery would.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void theHomeScreenOpensTheHub_itShowsMyCommunityItsManagerAndItsNotices() throws Exception {
        // This test reaches the hub from the home screen instead of using the one built in logIn.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.h_estateserve).performClick();
        hub = (EstateManagementActivity) Screens.follow(main);

        LinearLayout eboys = (LinearLayout) hub.findViewById(R.id.estatemanagement_eboys);
        ListView notices = list(hub, R.id.estatemanagement_notices);
        // The manager views and the notice rows come from separate replies, so both counts are
        // awaited together: one manager and three notices.
        assertTrue(Screens.waitFor(() -> eboys.getChildCount() == 1 && notices.getCount() == 3));
        assertEquals("阳光花园", text(hub, R.id.estatemanagement_district));

        eboys.getChildAt(0).performClick();
        Activity eboy = Screens.follow(hub);
        assertEquals(EstateboyActivity.class, eboy.getClass());
        assertEquals("王建国", text(eboy, R.id.eboy_name));
        // The stand-in rates the manager by the comments it holds: one, of 4 stars.
        assertEquals("1评论数", text(eboy, R.id.eboy_commentNo));

        // The first notice row opens its details; its type and title are checked against the
        // seeded notice.
        notices.getChildAt(0).performClick();
        Activity notice = Screens.follow(hub);
        assertEquals(NoticeDetailsActivity.class, notice.getClass());
        assertEquals("小区公告", text(notice, R.id.noticedetails_type));
        assertEquals("春季绿化", text(notice, R.id.noticedetails_title));
    }

    /** Taps a row of AddHouseActivity, picks the name in the ChoiceHouseActivity it opens, and hands the result back. */
    private void choose(AddHouseActivity add, int row, String name, int resultCode) throws Exception {
        // The row tap makes AddHouseActivity start ChoiceHouseActivity for a result. That started
        // intent is captured and then used to build the choice screen.
        add.findViewById(row).performClick();
        Intent asked = shadowOf(add).getNextStartedActivityForResult().intent;
        // The choice screen is built from the exact intent AddHouseActivity sent, so whatever it
        // carries about earlier picks shapes the list.
        ChoiceHouseActivity choice = Robolectric.buildActivity(ChoiceHouseActivity.class, asked).setup().get();
        ListView list = (ListView) choice.findViewById(R.id.choicehouse_listview);
        assertTrue(Screens.waitFor(() -> list.getCount() > 0));
        int i = 0;
        while (!list.getItemAtPosition(i).equals(name)) i++;
        list.performItemClick(null, i, i);
        // Picking a row must finish the choice screen at once, with the result code the caller
        // expects for that level.
        assertTrue(choice.isFinishing());
        assertEquals(resultCode, shadowOf(choice).getResultCode());
        // The result is handed back under the original request intent, so AddHouseActivity's
        // onActivityResult sees the same request it made.
        shadowOf(add).receiveResult(asked, resultCode, shadowOf(choice).getResultIntent());
    }

    @Test
    public void addHousePicksEachLevelInChoiceHouse_aBuildingWithoutUnitsSavesWithoutThem() throws Exception {
        Activity houses = open(R.id.estatemanagement_house);
        houses.findViewById(R.id.housemanage_addhouse).performClick();
        AddHouseActivity add = (AddHouseActivity) Screens.follow(houses);
        // Saving before any district is picked shows a toast and keeps the screen open.
        add.findViewById(R.id.addhouse_savehouse).performClick();
        assertEquals("请先选择小区", ShadowToast.getTextOfLatestToast());

        // The levels are picked in order with result codes 1 to 4: district, building, unit, room.
        choose(add, R.id.addhouse_rlayout1, "阳光花园", 1);
        choose(add, R.id.addhouse_rlayout2, "1号楼", 2);
        choose(add, R.id.addhouse_rlayout3, "2单元", 3);
        choose(add, R.id.addhouse_rlayout4, "201", 4);
        assertEquals("阳光花园 1号楼 2单元 201", text(add, R.id.addhouse_tv1) + " " + text(add, R.id.addhouse_tv2)
                + " " + text(add, R.id.addhouse_tv3) + " " + text(add, R.id.addhouse_tv4));

        // A building with no units: AddHouseActivity's probe (Code -2) disables the unit row, and
        // the house is saved with "(null)" for unit and room.
        assertTrue(add.findViewById(R.id.addhouse_rlayout3).isEnabled());
        // The unit row is disabled only after AddHouseActivity's probe reply arrives, hence the
        // waits.
        choose(add, R.id.addhouse_rlayout2, "3号楼", 2);
        assertTrue(Screens.waitFor(() -> !add.findViewById(R.id.addhouse_rlayout3).isEnabled()));
        // A building with units enables the row again.
        choose(add, R.id.addhouse_rlayout2, "2号楼", 2);
        assertTrue(Screens.waitFor(() -> add.findViewById(R.id.addhouse_rlayout3).isEnabled()));
        choose(add, R.id.addhouse_rlayout2, "3号楼", 2);
        assertTrue(Screens.waitFor(() -> !add.findViewById(R.id.addhouse_rlayout3).isEnabled()));
        // Saving finishes AddHouseActivity and opens HouseManageActivity again.
        add.findViewById(R.id.addhouse_savehouse).performClick();
        assertTrue(Screens.waitFor(add::isFinishing));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(HouseManageActivity.class, Screens.follow(add).getClass());
        Map<String, String> house = backend.row("House", "UIHID", "4");
        // Unit and Room are stored empty, so the building is followed by three spaces: the joins
        // around two empty strings.
        assertEquals("13800000001 1 3号楼   false", house.get("PhoneNo") + " " + house.get("DistrictNo") + " "
                + house.get("Building") + " " + house.get("Unit") + " " + house.get("Room") + " " + house.get("IsDefault"));
    }

    @Test
    public void myHouses_aTapMakesTheDefault_editChangesTheRoom_deleteRemovesTheHouse() throws Exception {
        Activity houses = open(R.id.estatemanagement_house);
        ListView list = (ListView) houses.findViewById(R.id.housemanage_listview);
        // The seeded user has two houses; the second row shows the full address path.
        assertTrue(Screens.waitFor(() -> list.getCount() == 2));
        assertEquals("上海市浦东新区阳光路88弄2号楼1单元101",
                ((TextView) list.getChildAt(1).findViewById(R.id.item_house_manage_tv2)).getText().toString());

        // A tap in the list sets the default house and opens the hub.
        list.getChildAt(1).performClick();
        // The hub starts only after the default-house request answers, so the test waits for the
        // started intent.
        assertTrue(Screens.waitFor(() -> shadowOf(houses).peekNextStartedActivity() != null));
        assertEquals(EstateManagementActivity.class, Screens.follow(houses).getClass());
        // House 1 loses the default as house 2 gains it, so just one is default afterwards.
        assertEquals("false true", backend.row("House", "UIHID", "1").get("IsDefault") + " "
                + backend.row("House", "UIHID", "2").get("IsDefault"));

        // Edit mode: a tap opens the house in AddHouseActivity.
        Activity again = open(R.id.estatemanagement_house);
        ListView rows = (ListView) again.findViewById(R.id.housemanage_listview);
        assertTrue(Screens.waitFor(() -> rows.getCount() == 2));
        // The update button switches the list to edit mode. Screens.idle lets that change settle
        // before a row is tapped.
        again.findViewById(R.id.housemanage_update).performClick();
        Screens.idle(0);
        rows.getChildAt(0).performClick();
        AddHouseActivity edit = (AddHouseActivity) Screens.follow(again);
        // Row 0 is house 1, whose room is 101; the edit changes it to 102.
        assertEquals("101", text(edit, R.id.addhouse_tv4));
        choose(edit, R.id.addhouse_rlayout4, "102", 4);
        edit.findViewById(R.id.addhouse_savehouse).performClick();
        assertTrue(Screens.waitFor(edit::isFinishing));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("102", backend.row("House", "UIHID", "1").get("Room"));

        // Finishing the edit starts HouseManageActivity again, which this follows.
        Activity third = Screens.follow(edit);
        ListView last = (ListView) third.findViewById(R.id.housemanage_listview);
        assertTrue(Screens.waitFor(() -> last.getCount() == 2));
        third.findViewById(R.id.housemanage_update).performClick();
        Screens.idle(0);
        // Row 1 is house 2, the current default, which is then deleted.
        last.getChildAt(1).performClick();
        AddHouseActivity delete = (AddHouseActivity) Screens.follow(third);
        delete.findViewById(R.id.addhouse_deletehouse).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(delete::isFinishing));
        assertNull(backend.row("House", "UIHID", "2"));
        // The remaining house becomes the default again.
        assertEquals("true", backend.row("House", "UIHID", "1").get("IsDefault"));
    }

    @Test
    public void myMessages_openingOneShowsItAndMarksItRead_comingBackListsThemFromTheFirstPage() throws Exception {
        hub.findViewById(R.id.estatemanagement_message).performClick();
        // The activity is built through a controller from the started intent so that its lifecycle
        // can be driven again later.
        ActivityController<EstateMyNoticeActivity> page = Robolectric.buildActivity(EstateMyNoticeActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup();
        Activity messages = page.get();
        ListView list = list(messages, R.id.EMyNotice_lv);
        assertTrue(Screens.waitFor(() -> list.getCount() == 2));
        // Pulling up asks for page 2, which is empty.
        pull(messages, R.id.EMyNotice_lv, false);
        assertTrue(loading(messages, R.id.EMyNotice_lv, 2));
        assertTrue(Screens.waitFor(() -> !loading(messages, R.id.EMyNotice_lv, 2)));
        // Message 2 stays unread until it is opened.
        assertEquals("False", backend.row("PropertyMessage", "MessageID", "2").get("IsReaded"));

        // Row 0 is message 2, whose read flag is checked next.
        list.getChildAt(0).performClick();
        Activity detail = Screens.follow(messages);
        assertEquals("我的消息 缴费提醒", text(detail, R.id.noticedetails_type) + " " + text(detail, R.id.noticedetails_title));
        // The read mark is sent after the detail screen opens, so the test waits for the stored
        // flag to change.
        assertTrue(Screens.waitFor(() -> backend.row("PropertyMessage", "MessageID", "2").get("IsReaded").equals("True")));
        // A stop and restart reloads the list. A count of 2, not 4, shows it restarted from page 1
        // instead of appending the same page again.
        page.pause().stop().restart().start().resume();
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 2));
    }

    @Test
    public void aServerErrorEndsThePullAndEmptiesTheList_backStillLeavesMyHouses() throws Exception {
        // Code -1 with a message is the error reply that the screens show as a toast.
        Object error = Backend.reply(-1, "系统繁忙", Collections.emptyList());
        // Each pair is a hub entry and its PullToRefreshListView, matched by index with routes.
        int[][] screens = {{R.id.estatemanagement_message, R.id.EMyNotice_lv}, {R.id.estatemanagement_forum, R.id.villageforum_listview}};
        String[] routes = {"/Property/GetPropertyMessageInfo", "/Property/GetPropertyPhotographInfo"};
        for (int i = 0; i < 2; i++) {
            Activity screen = open(screens[i][0]);
            int id = screens[i][1];
            // The first load succeeds before the route is swapped, so the pull replaces a list
            // that already has rows.
            assertTrue(Screens.waitFor(() -> list(screen, id).getCount() > 0));
            backend.on(routes[i], p -> error);
            pull(screen, id, true);
            assertTrue(loading(screen, id, 0));
            // step stops right after the toast's task, before a later layout runs, so the list
            // count and loading line are read as the error left them.
            assertTrue(step(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(0, list(screen, id).getCount());
            assertFalse(loading(screen, id, 0));
            // The toast is cleared so the next round cannot match the previous round's toast.
            ShadowToast.reset();
        }

        // The house list also fails, yet the back key must still finish the screen.
        backend.on("/Property/GetAddressListInfo", p -> error);
        Activity houses = open(R.id.estatemanagement_house);
        assertTrue(Screens.waitFor(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast())));
        houses.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(houses.isFinishing());
    }

    @Test
    public void aRepairWithItsPictureIsStoredAndListedAsUnresolved() throws Exception {
        Activity repairs = open(R.id.estatemanagement_repair);
        ListView resolved = list(repairs, R.id.lv_repairs);
        // lv_repairs is the resolved tab, with one seeded repair.
        assertTrue(Screens.waitFor(() -> resolved.getCount() == 1));

        repairs.findViewById(R.id.fix_tv).performClick();
        SubmitRepairsActivity submit = (SubmitRepairsActivity) Screens.follow(repairs);
        Spinner types = (Spinner) submit.findViewById(R.id.publishpicture_type);
        // The four repair types arrive in a reply, so the spinner count is awaited before
        // submitting.
        assertTrue(Screens.waitFor(() -> types.getCount() == 4));
        submit.findViewById(R.id.publishpicture_submit).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        // Spinner position 1 is stored as Type "2", with IsSolved "0" for a new repair.
        types.setSelection(1);
        ((EditText) submit.findViewById(R.id.publishpicture_content)).setText("阳台窗户关不上");
        pickPicture(submit);
        submit.findViewById(R.id.publishpicture_submit).performClick();
        assertTrue(Screens.waitFor(submit::isFinishing));
        assertEquals("报修成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> repair = backend.row("Repair", "RepairID", "2");
        assertEquals("2 阳台窗户关不上 0", repair.get("Type") + " " + repair.get("Description") + " " + repair.get("IsSolved"));
        // The repair's Photos path matches exactly one Upload row, so the picture was uploaded and
        // linked.
        assertEquals(1, backend.where("Upload", "Path", repair.get("Photos")).size());

        // The fix tab shows lv_repairs2, the unresolved list.
        repairs.findViewById(R.id.fix).performClick();
        Screens.idle(0);
        ListView open = list(repairs, R.id.lv_repairs2);
        // The child count is awaited too, because the row view must exist before its thumbnail is
        // tapped.
        assertTrue(Screens.waitFor(() -> open.getCount() == 1 && open.getChildCount() == 1));
        assertEquals("阳台窗户关不上", ((TextView) open.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        ((ViewGroup) open.getChildAt(0).findViewById(R.id.linear_ll_repairs2)).getChildAt(0).performClick();
        Activity picture = Screens.follow(repairs);
        assertEquals(ShowPicActivity.class, picture.getClass());
        assertEquals("http://203.0.113.10:8006" + repair.get("Photos"), picture.getIntent().getStringExtra("imgUrl"));
    }

    @Test
    public void aReloadOfTheRepairsThatFailsSaysSo_andEndsThePull() {
        Activity repairs = open(R.id.estatemanagement_repair);
        ListView resolved = list(repairs, R.id.lv_repairs);
        assertTrue(Screens.waitFor(() -> resolved.getCount() == 1));
        backend.on("/Property/GetRepairInfo", p -> Backend.reply(-1, "系统繁忙", Collections.emptyList()));
        // This local ViewGroup is named pull, but pull(...) below still calls the method, since
        // Java keeps variables and methods apart.
        ViewGroup pull = (ViewGroup) repairs.findViewById(R.id.lv_repairs);
        Screens.idle(100);
        pull(repairs, R.id.lv_repairs, true);
        // This screen shows its own failure text, not the server's message.
        assertTrue(Screens.waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast())));
        // Child 0, the top loading line, is hidden again once the failure is handled.
        assertEquals(View.GONE, pull.getChildAt(0).getVisibility());

        repairs.findViewById(R.id.fix).performClick();
        Screens.idle(0);
        ViewGroup pull2 = (ViewGroup) repairs.findViewById(R.id.lv_repairs2);
        Screens.idle(100);
        pull(repairs, R.id.lv_repairs2, true);
        // The top line is shown right after the drag and then hidden when the failing reply comes
        // back.
        assertEquals(View.VISIBLE, pull2.getChildAt(0).getVisibility());
        assertTrue(Screens.waitFor(() -> pull2.getChildAt(0).getVisibility() == View.GONE));
    }

    @Test
    public void aRatingOfTheManagerIsStoredAndListedWhenHisPageComesBack() throws Exception {
        LinearLayout eboys = (LinearLayout) hub.findViewById(R.id.estatemanagement_eboys);
        assertTrue(Screens.waitFor(() -> eboys.getChildCount() == 1));
        eboys.getChildAt(0).performClick();
        ActivityController<EstateboyActivity> page = Robolectric.buildActivity(EstateboyActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup();
        ListView comments = list(page.get(), R.id.eboy_listview);
        // The manager starts with one seeded comment.
        assertTrue(Screens.waitFor(() -> comments.getCount() == 1));

        page.get().findViewById(R.id.eboy_addcomment).performClick();
        Activity rate = Screens.follow(page.get());
        rate.findViewById(R.id.eboycomment_submit).performClick();
        // Submitting without stars shows a toast and keeps the screen open.
        assertEquals("请先评分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rate.findViewById(R.id.eboycomment_rating)).setRating(5);
        ((EditText) rate.findViewById(R.id.eboycomment_content)).setText("态度很好");
        rate.findViewById(R.id.eboycomment_submit).performClick();
        assertTrue(Screens.waitFor(rate::isFinishing));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // Two comments are stored now: the seeded one and the new one.
        assertEquals(2, backend.where("ManagerComment", "ManagerID", "1").size());

        page.pause().stop().restart();
        // The list reloads from the start, and the list view knows it is empty until the reply.
        assertEquals(comments.getAdapter().getCount(), comments.getCount());
        page.start().resume();
        assertTrue(Screens.waitFor(() -> comments.getCount() == 2));
        // Row 0 holds the new comment, so the newest comment is listed first.
        assertEquals("态度很好", ((TextView) comments.getChildAt(0).findViewById(R.id.itemcommentofeboy_content)).getText().toString());

        // A server error on a pull: the list empties and the pull ends.
        backend.on("/Property/GetManagerCommentInfo", p -> Backend.reply(-1, "系统繁忙", Collections.emptyList()));
        pull(page.get(), R.id.eboy_listview, true);
        // The top loading line must be shown while the failing reload is pending.
        assertTrue(loading(page.get(), R.id.eboy_listview, 0));
        assertTrue(step(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, comments.getCount());
        assertFalse(loading(page.get(), R.id.eboy_listview, 0));
    }

    @Test
    public void aPostedPictureOpensTheForumAgainAndTakesComments() throws Exception {
        Activity forum = open(R.id.estatemanagement_forum);
        assertTrue(Screens.waitFor(() -> list(forum, R.id.villageforum_listview).getCount() == 1));
        forum.findViewById(R.id.villageforum_addcomment).performClick();
        // The add button finishes the forum as it opens the publish screen.
        assertTrue(forum.isFinishing());
        PublishPictureActivity publish = (PublishPictureActivity) Screens.follow(forum);
        ((EditText) publish.findViewById(R.id.publishpicture_content)).setText("楼下的桂花");
        pickPicture(publish);
        publish.findViewById(R.id.publishpicture_submit).performClick();
        // Submitting finishes the publish screen, and the new post is stored as PhotographID 2.
        assertTrue(Screens.waitFor(publish::isFinishing));
        Map<String, String> post = backend.row("Photograph", "PhotographID", "2");
        assertEquals("楼下的桂花", post.get("Content"));
        assertEquals(1, backend.where("Upload", "Path", post.get("Photos")).size());

        // The publish screen opens the forum again, and the new post is listed first among the
        // two.
        Activity again = Screens.follow(publish);
        ListView posts = list(again, R.id.villageforum_listview);
        assertTrue(Screens.waitFor(() -> posts.getCount() == 2 && posts.getChildCount() == 2));
        posts.getChildAt(0).performClick();
        Activity comments = Screens.follow(again);
        assertEquals("楼下的桂花", text(comments, R.id.commentofpic_text));
        comments.findViewById(R.id.commentofpic_send).performClick();
        // An empty comment shows a toast and sends nothing.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) comments.findViewById(R.id.commentofpic_content)).setText("真香");
        comments.findViewById(R.id.commentofpic_send).performClick();
        ListView list = list(comments, R.id.commentofpic_listview);
        assertTrue(Screens.waitFor(() -> list.getCount() == 1));
        assertEquals("真香", backend.row("PhotographComment", "PhotographId", "2").get("Content"));
        // After a sent comment, the input field is emptied.
        assertFalse(text(comments, R.id.commentofpic_content).length() > 0);
    }
}
