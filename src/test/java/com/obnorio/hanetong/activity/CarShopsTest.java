/*
 * Drives the car-wash screens through Robolectric against a Backend started before each test and
 * stopped after it, checking views, started intents, toasts, stored rows and the request log. main
 * logs a phone number in and builds MainActivity, and shops goes on from there through the empty
 * order list to CarServeActivity, waiting for its first page of four shops. pullUp, list and texts
 * reach the list views the way a finger or an adapter would, and follows reads the Enshrine table
 * to tell whether a phone follows a shop. Each test runs its steps in order on one screen, so
 * every later step relies on the state the earlier ones left.
 */
package com.obnorio.hanetong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.Screens;
import com.obnorio.hanetong.bean.CarShopInfo;
import com.obnorio.hanetong.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Car-wash shops: near me or an address, a shop's details, the shops I follow; against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarShopsTest {

    /**
     * A new Backend is started for each test, because JUnit builds a new instance of the class for
     * every test method.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    /**
     * JUnit runs this even when a test fails, so a failing test still stops its backend.
     */
    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Logged in as LoginActivity leaves it, on the main screen. */
    private static MainActivity main(String phone) {
        // The login must come first so that MainActivity, built and taken through setup() (create,
        // start, resume), finds the session in place.
        Screens.logIn(phone);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        // The cast fails with ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> names(List<CarShopInfo> cars) {
        List<String> out = new ArrayList<String>();
        // The alias is the shop name that the tests compare against, in the order the activity
        // holds its shops.
        for (CarShopInfo car : cars) out.add(car.getAlias());
        return out;
    }

    private static ListView list(CarServeActivity serve) {
        // The ListView is child 1 of the pull-to-refresh container, so this cast breaks if that
        // child order changes.
        return (ListView) ((ViewGroup) serve.findViewById(R.id.carserve_ptrlistview)).getChildAt(1);
    }

    /** Scrolls the shop list to its end and drags it up past it, as a finger does. */
    private static void pullUp(CarServeActivity serve) {
        // Scrolled by a selection, the list keeps its end through a layout that a late shop picture asks for.
        list(serve).setSelection(list(serve).getCount() - 1);
        // The gesture goes to the container rather than to the inner list, because the container
        // is the view that decides whether a drag past the end loads more.
        View view = serve.findViewById(R.id.carserve_ptrlistview);
        // A frame passes first, so the list has laid out the rows it was given.
        Screens.idle(100);
        // All three events share the down time t, so they form one gesture lasting 100 ms; with a
        // height of 800 the drag runs from y 640 up to y 80 in the middle of the width.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, from = view.getHeight() * 0.8f, to = view.getHeight() * 0.1f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
    }

    /**
     * The order tab is reached first because the car-wash entry (WarshCar) sits on the order list,
     * and the test waits for its NoOrder view because this user has no orders yet.
     */
    private static CarServeActivity shops(String phone) {
        MainActivity main = main(phone);
        main.findViewById(R.id.main_tab_order).performClick();
        Activity orders = Screens.follow(main);
        assertEquals(OrderListActivity.class, orders.getClass());
        assertTrue(Screens.waitFor(() -> orders.findViewById(R.id.NoOrder).getVisibility() == View.VISIBLE));
        orders.findViewById(R.id.WarshCar).performClick();
        CarServeActivity serve = (CarServeActivity) Screens.follow(orders);
        // waitFor returns false on timeout, so the assertion turns a first page that never arrives
        // into a failure; the idle that follows lets the rows lay out before callers read list
        // children.
        assertTrue(Screens.waitFor(() -> serve.cars.size() == 4));
        Screens.idle(100);
        return serve;
    }

    @Test
    public void noOrdersYetLeadToTheShopsNearestFirst_pullingUpLoadsTheNextPage_anotherTabStartsAgain() {
        // The first page comes back nearest first, and the first row shows its distance formatted
        // to two decimals with "km".
        CarServeActivity serve = shops("13800000002");
        assertEquals(Arrays.asList("华新路店", "人民北路店", "滨江路店", "南京西路店"), names(serve.cars));
        View first = list(serve).getChildAt(0);
        assertEquals("2.21km", ((TextView) first.findViewById(R.id.item_carshop_distance)).getText().toString());
        first.performClick();
        // getNextStartedActivity removes the intent it returns, so later calls see only intents
        // started after this point.
        Intent details = shadowOf(serve).getNextStartedActivity();
        assertEquals("1", details.getStringExtra("ShopID"));
        assertEquals("华新路店", details.getStringExtra("ShopName"));

        // The first pull adds one shop to make five; the second finds no more, shows "已加载全部" and
        // leaves the count at five.
        pullUp(serve);
        assertTrue(Screens.waitFor(() -> serve.cars.size() == 5));
        assertEquals("阳光路店", serve.cars.get(4).getAlias());
        pullUp(serve);
        assertTrue(Screens.waitFor(() -> "已加载全部".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(5, serve.cars.size());

        // The map is given every shop loaded so far, five here, under the "some" type.
        serve.findViewById(R.id.carserve_ib_map).performClick();
        Intent map = shadowOf(serve).getNextStartedActivity();
        assertEquals(StoreMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("some", map.getStringExtra("type"));
        assertEquals(5, ((List<?>) map.getSerializableExtra("info")).size());

        // Another tab starts again from the first page; the list is told at once that its rows are gone.
        serve.findViewById(R.id.carsever_perfectwash).performClick();
        // Comparing the adapter count with the list count right after the tap, before any reply,
        // shows the list was told synchronously that its rows were cleared.
        assertEquals(list(serve).getAdapter().getCount(), list(serve).getCount());
        assertTrue(Screens.waitFor(() -> serve.cars.size() == 4));
        assertEquals(Arrays.asList("华新路店", "人民北路店", "滨江路店", "南京西路店"), names(serve.cars));

        // A first page that can't be read says so.
        backend.on("/CarManagement/GetCarInfoList", p -> "");
        serve.findViewById(R.id.carsever_wash).performClick();
        assertTrue(Screens.waitFor(() -> "请求超时，请重试！".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aNewAddressListsTheShopsNearIt_aBlankOrUnknownOneChangesNothing() {
        CarServeActivity serve = shops("13800000002");
        serve.findViewById(R.id.carserve_iv_newadd).performClick();
        // newAdd_pw is a static field that the add button fills, so it is read after the tap and
        // read again after the second tap.
        View popup = CarServeActivity.newAdd_pw.getContentView();
        popup.findViewById(R.id.popup_sure_ib).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());

        ((EditText) popup.findViewById(R.id.popup_roadname_et)).setText("火星路");
        // The request count is taken before the submit so the wait counts only the two requests
        // this submit makes.
        int loads = backend.requests.size();
        popup.findViewById(R.id.popup_sure_ib).performClick();
        assertTrue(Screens.waitFor(() -> backend.requests.size() == loads + 2
                && serve.findViewById(R.id.carserve_llayout_loading).getVisibility() == View.GONE));
        assertEquals(Arrays.asList("华新路店", "人民北路店", "滨江路店", "南京西路店"), names(serve.cars));

        serve.findViewById(R.id.carserve_iv_newadd).performClick();
        popup = CarServeActivity.newAdd_pw.getContentView();
        ((EditText) popup.findViewById(R.id.popup_roadname_et)).setText("南京西路");
        ((EditText) popup.findViewById(R.id.popup_roadnum_et)).setText("1266号");
        popup.findViewById(R.id.popup_sure_ib).performClick();
        assertFalse(CarServeActivity.newAdd_pw.isShowing());
        // The wait ends once the shop at the new address comes first, then a frame lets its row
        // lay out before its 0.00km distance is read.
        assertTrue(Screens.waitFor(() -> "南京西路店".equals(serve.cars.get(0).getAlias())));
        Screens.idle(100);
        assertEquals(Arrays.asList("南京西路店", "滨江路店", "阳光路店", "人民北路店"), names(serve.cars));
        assertEquals("0.00km", ((TextView) list(serve).getChildAt(0).findViewById(R.id.item_carshop_distance)).getText().toString());
    }

    /**
     * Scans every Enshrine row for the phone; a row without a ShopID would throw
     * NullPointerException at equals.
     */
    private boolean follows(String phone, String shopId) {
        for (Map<String, String> row : backend.where("Enshrine", "PhoneNo", phone)) {
            if (row.get("ShopID").equals(shopId)) return true;
        }
        return false;
    }

    /**
     * Builds each row from the adapter with no view to reuse, so rows outside the visible area are
     * read as well.
     */
    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void aShopShowsThePricesOfEachTabAndItsLatestComment_itCanBeFollowedCalledMappedAndAllItsCommentsRead() {
        // The details screen is opened directly with the same ShopID and ShopName extras that a
        // tap on a shop row sends.
        main("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardetailsActivity.class)
                .putExtra("ShopID", "1").putExtra("ShopName", "华新路店");
        CardetailsActivity shop = Robolectric.buildActivity(CardetailsActivity.class, intent).setup().get();
        // The wash tab's prices are shown first; the perfectwash tab swaps both service names and
        // both prices.
        assertTrue(Screens.waitFor(() -> text(shop, R.id.cardetails_tv_money1).length() > 0));
        assertEquals("轿车简洗(5座) ￥25.00 SUV简洗(7座) ￥35.00", text(shop, R.id.cardetails_tv_servecontnet1) + " "
                + text(shop, R.id.cardetails_tv_money1) + " " + text(shop, R.id.cardetails_tv_servecontnet2) + " "
                + text(shop, R.id.cardetails_tv_money2));
        assertEquals("小明   发布于2024-05-01", text(shop, R.id.cardetails_nickname));
        assertEquals("周末排队有点久", text(shop, R.id.cardetails_tv_comment));
        shop.findViewById(R.id.cardetails_perfectwash).performClick();
        assertEquals("轿车精洗(5座) ￥68.00 SUV精洗(7座) ￥88.00", text(shop, R.id.cardetails_tv_servecontnet1) + " "
                + text(shop, R.id.cardetails_tv_money1) + " " + text(shop, R.id.cardetails_tv_servecontnet2) + " "
                + text(shop, R.id.cardetails_tv_money2));

        // The first tap leaves no Enshrine row for shop 1 and the second makes one again, so the
        // button toggles the follow each time.
        shop.findViewById(R.id.cardetails_ib_collect).performClick();
        assertFalse(follows("13800000001", "1"));
        shop.findViewById(R.id.cardetails_ib_collect).performClick();
        assertTrue(follows("13800000001", "1"));

        // Calling starts a tel: intent with the shop's number, and the map gets type "one" with
        // the address and coordinates as strings.
        shop.findViewById(R.id.cardetails_ib_servecall).performClick();
        assertEquals("tel:021-59790001", shadowOf(shop).getNextStartedActivity().getDataString());
        shop.findViewById(R.id.cardetails_ib_servemap).performClick();
        Intent map = shadowOf(shop).getNextStartedActivity();
        assertEquals("one 上海市青浦区华新路18号 31.010 121.020", map.getStringExtra("type") + " "
                + map.getStringExtra("address") + " " + map.getStringExtra("lat") + " " + map.getStringExtra("lng"));

        shop.findViewById(R.id.cardetails_morecomment).performClick();
        Activity comments = Screens.follow(shop);
        // The comment list sits at child 1 of its container, like the shop list, and shows the
        // latest comment first.
        ListView list = (ListView) ((ViewGroup) comments.findViewById(R.id.carcomment_listview)).getChildAt(1);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals(Arrays.asList("周末排队有点久", "洗得很干净，老板很热情"), texts(list, R.id.item_comment_details));

        // A shop that is gone has no prices: its tabs, before and after the reply, and its slots do nothing.
        CardetailsActivity gone = Robolectric.buildActivity(CardetailsActivity.class,
                new Intent(intent).putExtra("ShopID", "9")).setup().get();
        gone.findViewById(R.id.cardetails_perfectwash).performClick();
        assertTrue(Screens.waitFor(() -> gone.findViewById(R.id.cardetails_ib_collect).hasOnClickListeners()));
        gone.findViewById(R.id.cardetails_wash).performClick();
        gone.findViewById(R.id.cardetails_perfectwash).performClick();
        gone.findViewById(R.id.cardetails_rlayout_money2).performClick();
        assertNull(shadowOf(gone).getNextStartedActivity());
    }

    @Test
    public void myFollowedShopsOpenTheirDetails_unfollowingTheLastLeavesTheEmptyPicture() {
        // The idle lets the mine tab lay out before its attention button is tapped.
        MainActivity main = main("13800000001");
        main.findViewById(R.id.main_tab_mine).performClick();
        Screens.idle(100);
        main.findViewById(R.id.my_attention_button).performClick();
        Activity mine = Screens.follow(main);
        ListView list = (ListView) mine.findViewById(R.id.MyAttention_ListView);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 2));
        Screens.idle(100);
        assertEquals(Arrays.asList("洁亮洗车华新路店", "快洗坊南京西路店"), texts(list, R.id.ShopName));

        // The shop without a phone number can't be called.
        list.getChildAt(1).findViewById(R.id.ImageUrl).performClick();
        CardetailsActivity shop = (CardetailsActivity) Screens.follow(mine);
        assertTrue(Screens.waitFor(() -> text(shop, R.id.cardetails_iv_serveaddress).length() > 0));
        assertEquals("上海市静安区南京西路1266号", text(shop, R.id.cardetails_iv_serveaddress));
        assertFalse(shop.findViewById(R.id.cardetails_ib_servecall).isEnabled());

        // Each pass unfollows the first row through the confirm dialog: with left 1 the list and
        // the Enshrine rows drop to one, with left 0 to none.
        for (int left = 1; left >= 0; left--) {
            list.getChildAt(0).findViewById(R.id.RatingButton).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The lambda needs an effectively final value, and left changes each pass, so its
            // value is copied into count.
            int count = left;
            assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == count));
            Screens.idle(100);
            assertEquals(left, backend.where("Enshrine", "PhoneNo", "13800000001").size());
        }
        assertFalse(follows("13800000001", "1"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.NoAttention).getVisibility());
    }
}
