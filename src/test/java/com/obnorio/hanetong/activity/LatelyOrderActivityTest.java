/*
 * Exercises the mall order list, an order's detail screen and the payment result screen with
 * Robolectric, against a Backend started for each test with 13800000001 logged in and a device id
 * set. list builds the order screen and waits for three orders; open taps a row built by the
 * adapter and follows to its detail screen, waiting until the paid price is shown. The payment
 * test hands the UnionPay plugin's answers to the detail screen one after another with
 * receiveResult, then deletes the order and checks the backend rows. Other tests check what a
 * restarted list lays out and where a result screen leads, chosen by its "context" extra.
 */
package com.obnorio.hanetong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.lidroid.xutils.DbUtils;
import com.obnorio.hanetong.R;
import com.obnorio.hanetong.Screens;
import com.obnorio.hanetong.bean.Shoppingcart;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My mall orders (Mine → 商城订单): the list, an order's details, paying and deleting an unpaid one. */
@RunWith(RobolectricTestRunner.class)
public class LatelyOrderActivityTest {

    private Backend backend;

    @Before
    public void logIn() throws Exception {
        // The backend is started before the login, and the device id is fixed so code reading it
        // through TelephonyManager gets a known value.
        backend = Backend.start();
        logInAs("13800000001");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void logInAs(String phone) {
        Screens.logIn(phone);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The order list, loaded. */
    private static LatelyOrderActivity list() {
        // Waiting for exactly three rows ties this helper to 13800000001's orders; another user
        // makes the assertion fail.
        LatelyOrderActivity list = Robolectric.buildActivity(LatelyOrderActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.latelyorder_listview);
        assertTrue(Screens.waitFor(() -> rows.getCount() == 3));
        return list;
    }

    /** The detail screen of the list's row i, loaded. */
    private static BuyOrderDetailActivity open(LatelyOrderActivity list, int i) {
        ListView rows = (ListView) list.findViewById(R.id.latelyorder_listview);
        // The row view itself is clicked, so the adapter's own listener on the row opens the
        // detail screen, not a ListView item click.
        rows.getAdapter().getView(i, null, rows).performClick();
        BuyOrderDetailActivity detail = (BuyOrderDetailActivity) Screens.follow(list);
        assertTrue(Screens.waitFor(() -> text(detail, R.id.buyorderdetail_actualprice).length() > 0));
        return detail;
    }

    @Test
    public void listsMyOrdersNewestFirst_aShippedOrderLinksEachParcelToItsTracking() throws Exception {
        // A user with no orders shows the latelyorder_null view; logging back in as 13800000001
        // then gives the three-order list.
        logInAs("13800000002");
        LatelyOrderActivity none = Robolectric.buildActivity(LatelyOrderActivity.class).setup().get();
        assertTrue(Screens.waitFor(() -> none.findViewById(R.id.latelyorder_null).getVisibility() == View.VISIBLE));

        logInAs("13800000001");
        LatelyOrderActivity list = list();
        ListView rows = (ListView) list.findViewById(R.id.latelyorder_listview);
        View first = rows.getAdapter().getView(0, null, rows);
        // Row 0 is the newest order, and its goods count shows as "共2份".
        assertEquals("202405061200003", ((TextView) first.findViewById(R.id.item_latelyorder_ordernum)).getText().toString());
        assertEquals("共2份", ((TextView) first.findViewById(R.id.item_latelyorder_goodsnum)).getText().toString());

        // A shipped order hides both delete and pay, and lists one grid cell per parcel; tapping
        // parcel 2 opens GovernmentActivity with a tracking URL carrying that parcel's number.
        BuyOrderDetailActivity shipped = open(list, 1);
        assertEquals("已发货", text(shipped, R.id.buyorderdetail_orderstatus));
        assertEquals("微信支付", text(shipped, R.id.buyorderdetail_paytype));
        assertEquals("￥164.90", text(shipped, R.id.buyorderdetail_actualprice));
        assertEquals(View.GONE, shipped.findViewById(R.id.buyorderdetail_delete_ib).getVisibility());
        assertEquals(View.GONE, shipped.findViewById(R.id.buyorderdetail_pay_ib).getVisibility());
        GridView parcels = (GridView) shipped.findViewById(R.id.buyorderdetail_logistics);
        assertEquals(2, parcels.getCount());
        TextView second = (TextView) parcels.getAdapter().getView(1, null, parcels).findViewById(R.id.spinner_textview);
        assertEquals("包裹2", second.getText().toString());
        second.performClick();
        Intent tracking = shadowOf(shipped).getNextStartedActivity();
        assertEquals(GovernmentActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals("http://m.kuaidi100.com/result.jsp?nu=ZT3000000003", tracking.getStringExtra("url"));
    }

    @Test
    public void anUnpaidOrderIsPaidThroughItsChannel_thenDeleted() throws Exception {
        // The table is created before saving, so the cart row exists to be cleared by a successful
        // mall payment.
        DbUtils db = LocationApplication.getInstance().getDbUtils();
        db.createTableIfNotExist(Shoppingcart.class);
        db.save(new Shoppingcart("101", "红富士苹果", "1", "12.80", "2", false));
        LatelyOrderActivity list = list();
        BuyOrderDetailActivity pending = open(list, 0);
        assertEquals("未付款", text(pending, R.id.buyorderdetail_orderstatus));
        assertEquals("银联支付", text(pending, R.id.buyorderdetail_paytype));

        // Paid with the channel the order holds: UnionPay's plugin, which answers cancelled.
        pending.findViewById(R.id.buyorderdetail_pay_ib).performClick();
        // Paying starts the plugin only after the order is read, so the wait peeks without taking
        // the intent; the next line then takes it.
        assertTrue(Screens.waitFor(() -> {
            Intent next = shadowOf(pending).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(pending).peekNextStartedActivityForResult().intent;
            return next != null && next.getComponent().getClassName().equals(PayActivity.class.getName());
        }));
        ShadowActivity.IntentForResult plugin = shadowOf(pending).getNextStartedActivityForResult();
        // The plugin is given a tn of 21 digits.
        assertTrue(plugin.intent.getStringExtra("tn").matches("\\d{21}"));
        // The plugin activity is built with the handed intent and its own result code and data are
        // passed back, giving the cancelled toast while the order status stays "0".
        Activity uppay = Robolectric.buildActivity(PayActivity.class, plugin.intent).setup().get();
        shadowOf(pending).receiveResult(plugin.intent, shadowOf(uppay).getResultCode(), shadowOf(uppay).getResultIntent());
        assertEquals("取消了支付", ShadowToast.getTextOfLatestToast());
        assertEquals("0", backend.row("EbuyOrder", "OrderNo", "202405061200003").get("Status"));
        // Left with back: the plugin hands back no result, and the order stays open.
        shadowOf(pending).receiveResult(plugin.intent, Activity.RESULT_CANCELED, null);
        assertFalse(pending.isFinishing());

        // Paid (handed in by the test, as the plugin would): the result screen of a mall order
        // empties the cart and goes back to the mall.
        shadowOf(pending).receiveResult(plugin.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        PayResultActivity result = (PayResultActivity) Screens.follow(pending);
        assertEquals("￥9.00", text(result, R.id.PayResult_Price));
        assertEquals(View.GONE, result.findViewById(R.id.CheckOrder).getVisibility());
        assertTrue(db.findAll(Shoppingcart.class).isEmpty());
        result.findViewById(R.id.PayResult_Finish).performClick();
        assertEquals(BuyActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        // Deleting asks for confirmation; after the positive button the screen finishes, the order
        // row is gone and goods 201 reads a stock of "32".
        pending.findViewById(R.id.buyorderdetail_delete_ib).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(pending::isFinishing));
        assertEquals("订单已删除", ShadowToast.getTextOfLatestToast());
        assertNull(backend.row("EbuyOrder", "OrderNo", "202405061200003"));
        assertEquals("32", backend.row("EbuyGoods", "GoodsId", "201").get("Stock"));
    }

    @Test
    public void backOnTheList_itShowsNoRowOfTheOrdersItDropped() {
        // The controller is kept so the lifecycle can be driven by hand after the first load.
        ActivityController<LatelyOrderActivity> screen = Robolectric.buildActivity(LatelyOrderActivity.class).setup();
        ListView rows = (ListView) screen.get().findViewById(R.id.latelyorder_listview);
        assertTrue(Screens.waitFor(() -> rows.getCount() == 3));
        Screens.layout(screen.get());
        // pause, stop, restart and resume bring the screen back as if returning to it, which
        // starts a reload.
        screen.pause().stop().restart().resume();
        // It lays out again before the orders come back: the rows shown are the orders it holds.
        Screens.layout(screen.get());
        // Laying out before the reply arrives must show exactly the rows the adapter holds, so no
        // child stands for an order the list has dropped.
        assertEquals(rows.getAdapter().getCount(), rows.getChildCount());
        assertTrue(Screens.waitFor(() -> rows.getCount() == 3));
    }

    @Test
    public void theResultOfACarOrderPaymentStillLeadsToTheCarOrders() {
        // PayResultActivity picks its path from the "context" extra, a string naming
        // OrderDetailActivity; that path shows CheckOrder and finishing leads to
        // OrderListActivity.
        Intent paid = new Intent(RuntimeEnvironment.getApplication(), PayResultActivity.class)
                .putExtra("context", "com.obnorio.hanetong.activity.OrderDetailActivity@5e1a2b3c");
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, paid).setup().get();
        assertEquals(View.VISIBLE, result.findViewById(R.id.CheckOrder).getVisibility());
        result.findViewById(R.id.PayResult_Finish).performClick();
        assertEquals(OrderListActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }
}
