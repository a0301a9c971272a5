package com.obnorio.hanetong.activity.estate_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.Screens;
import com.obnorio.hanetong.activity.PayResultActivity;
import com.obnorio.hanetong.bean.City;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

/** Property and parking fees (物业缴费), against the backend stand-in; the payment stand-ins answer unpaid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EstateFeeTest {

    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in as the user and opens the fees from the property hub, without waiting for their reply. */
    private static Activity open(String phone) {
        Screens.logIn(phone);
        Activity hub = Robolectric.buildActivity(EstateManagementActivity.class).setup().get();
        hub.findViewById(R.id.estatemanagement_fee).performClick();
        return Screens.follow(hub);
    }

    /** Logs in as the user and opens the fees from the property hub. */
    private Activity fees(String phone) throws Exception {
        Activity fees = open(phone);
        assertTrue(Screens.waitFor(() -> tree(fees).getExpandableListAdapter() != null));
        return fees;
    }

    private static ExpandableListView tree(Activity fees) {
        return (ExpandableListView) fees.findViewById(R.id.expandableListView);
    }

    /** The row at a flat position of the fee tree, once laid out. */
    private static View row(Activity fees, int position) {
        Screens.layout(fees);
        return tree(fees).getChildAt(position);
    }

    /** The state and amount of a month in the fee tree the screen shows. */
    private static String month(Activity fees, int quarter, int month) {
        City city = (City) tree(fees).getExpandableListAdapter().getChild(quarter, month);
        return city.getName() + " " + city.getState() + " " + city.getMoney();
    }

    /** Takes the picked months on to the confirmation, once it shows the household. */
    private static Activity confirm(Activity fees, String name) throws Exception {
        fees.findViewById(R.id.iv_qzf).performClick();
        Activity confirm = Screens.follow(fees);
        assertTrue(Screens.waitFor(() -> ((TextView) confirm.findViewById(R.id.wygs)).length() > 0));
        return confirm;
    }

    /** Goes on from the confirmation to the payment screen. */
    private static Activity pay(Activity confirm) {
        confirm.findViewById(R.id.next).performClick();
        return Screens.follow(confirm);
    }

    /** Taps 确认支付, which drops a tap within a second (real time) of the last one (MyUtils.isFastClick). */
    private static void payFee(Activity pay) throws Exception {
        Thread.sleep(1000);
        pay.findViewById(R.id.PayFee).performClick();
    }

    @Test
    public void aQuarterOfPropertyFeeWithAnInvoice_isOrderedUnpaidThroughUnionPay() throws Exception {
        Activity fees = fees("13800000001");
        assertEquals("1月份 已缴费 350.0", month(fees, 0, 0));
        assertEquals("3月份 没选 350.0", month(fees, 0, 2));
        row(fees, 1).findViewById(R.id.iv_select).performClick();

        Activity confirm = confirm(fees, "estate-fees-confirm");
        assertEquals("阳光物业服务有限公司 阳光花园1号楼1单元101 合计:￥1050.00", text(confirm, R.id.wygs) + " "
                + text(confirm, R.id.dizhi) + " " + text(confirm, R.id.price));
        Activity pay = pay(confirm);
        pay.findViewById(R.id.relative_kp).performClick();
        pay.findViewById(R.id.linearlayoutsp2).performClick();
        ((TextView) pay.findViewById(R.id.editText)).setText("小明");
        pay.findViewById(R.id.NotarizePayFee_Relative_UP).performClick();
        payFee(pay);
        // The host keeps every screen started in its list of those asked for a result: the ones
        // before UnionPay's plugin are passed over.
        assertTrue(Screens.waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(pay).peekNextStartedActivityForResult();
            if (next == null || next.intent.getComponent().getClassName().equals(PayActivity.class.getName())) return next != null;
            shadowOf(pay).getNextStartedActivityForResult();
            return false;
        }));

        Map<String, String> order = backend.rows("FeeOrder").get(0);
        assertEquals(YEAR + "04,0,350.00;" + YEAR + "05,0,350.00;" + YEAR + "06,0,350.00", order.get("ShoppingCart"));
        assertEquals("2 true 小明 true 1050.00 0", order.get("PayType") + " " + order.get("IsBilling") + " "
                + order.get("BillTitle") + " " + order.get("GetBillType") + " " + order.get("TotalFee") + " " + order.get("Status"));

        // UnionPay's stand-in answers that the payment was cancelled; the button works again.
        Intent asked = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals("TN" + order.get("OrderNo"), asked.getStringExtra("tn"));
        PayActivity unionPay = Robolectric.buildActivity(PayActivity.class, asked).setup().get();
        shadowOf(pay).receiveResult(asked, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        assertEquals("取消了支付", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.findViewById(R.id.PayFee).isEnabled());
        assertEquals(6, backend.rows("PaidFee").size());

        // Paid (set here, among the tests): the result screen shows the amount.
        shadowOf(pay).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        Activity result = Screens.follow(pay);
        assertEquals(PayResultActivity.class, result.getClass());
        assertEquals("￥1050.0", text(result, R.id.PayResult_Price));
    }

    /** Picks last year, the popup's first row. */
    private static void pickLastYear(Activity fees) {
        fees.findViewById(R.id.tv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView years = (ListView) popup.getContentView().findViewById(R.id.lv);
        years.performItemClick(null, 0, years.getAdapter().getItemId(0));
    }

    /** Picks last year's open October and takes it on to the confirmation, which names last year. */
    private static Activity confirmLastYearsOctober(Activity fees) throws Exception {
        // Last year's fourth quarter: October open, November and December paid at 320.
        assertEquals("11月份 已缴费 320.0", month(fees, 3, 1));
        tree(fees).expandGroup(3);
        row(fees, 4).findViewById(R.id.cb2).performClick();

        Activity confirm = confirm(fees, "estate-fees-lastyear");
        assertEquals((YEAR - 1) + "年10月份", text(confirm, R.id.month));
        return confirm;
    }

    @Test
    public void lastYearPickedInTheYearPopup_isShownAndOrderedForLastYear() throws Exception {
        Activity fees = fees("13800000001");
        pickLastYear(fees);
        assertEquals(String.valueOf(YEAR - 1), text(fees, R.id.tv));
        assertTrue(Screens.waitFor(() -> tree(fees).getExpandableListAdapter().getGroupCount() == 4));
        Activity pay = pay(confirmLastYearsOctober(fees));
        pay.findViewById(R.id.NotarizePayFee_Relative_AliPay).performClick();
        payFee(pay);
        // Alipay's stand-in answers that the user cancelled.
        assertTrue(Screens.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        Map<String, String> order = backend.rows("FeeOrder").get(0);
        assertEquals((YEAR - 1) + "10,0,350.00 1 false", order.get("ShoppingCart") + " " + order.get("PayType") + " "
                + order.get("IsBilling"));
    }

    @Test
    public void lastYearPickedBeforeThisYearsFeesArrive_staysPicked() throws Exception {
        Activity fees;
        // The stand-in answers under its lock, so this year's fees wait until the pick is made.
        synchronized (backend) {
            fees = open("13800000001");
            pickLastYear(fees);
        }
        assertTrue(Screens.waitFor(() -> backend.requests.stream().filter(r -> r.endsWith("/GetPropertyPaymentInfo")).count() == 2
                && tree(fees).getExpandableListAdapter() != null && tree(fees).getExpandableListAdapter().getGroupCount() == 4));
        confirmLastYearsOctober(fees);
    }

    @Test
    public void feeRules_nothingPicked_channelsOfTheCommunity_invoiceNeedsAReceiptOption() throws Exception {
        Activity fees = fees("13800000002");
        fees.findViewById(R.id.iv_qzf).performClick();
        assertEquals("请选择缴费信息", ShadowToast.getTextOfLatestToast());

        tree(fees).expandGroup(0);
        row(fees, 2).findViewById(R.id.cb2).performClick();
        Activity pay = pay(confirm(fees, "estate-fees-confirm2"));
        // 滨江苑 takes UnionPay only.
        assertEquals(View.VISIBLE + " " + View.GONE + " " + View.GONE,
                pay.findViewById(R.id.NotarizePayFee_Relative_UP).getVisibility() + " "
                + pay.findViewById(R.id.NotarizePayFee_Relative_AliPay).getVisibility() + " "
                + pay.findViewById(R.id.NotarizePayFee_Relative_WxPay).getVisibility());
        pay.findViewById(R.id.relative_kp).performClick();
        payFee(pay);
        assertEquals("请选择收票方式", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.rows("FeeOrder").isEmpty());
    }

    @Test
    public void withUnionPayNotOffered_nothingIsPaidUntilAChannelIsTapped() throws Exception {
        backend.row("PropertyCompany", "DistrictNo", "1").put("UP", "false");
        Activity fees = fees("13800000001");
        tree(fees).expandGroup(0);
        row(fees, 3).findViewById(R.id.cb2).performClick();
        Activity pay = pay(confirm(fees, "estate-fees-noup"));
        assertEquals(View.GONE, pay.findViewById(R.id.NotarizePayFee_Relative_UP).getVisibility());
        payFee(pay);
        assertTrue(Screens.waitFor(() -> "请选择支付方式！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(backend.rows("FeeOrder").isEmpty());
        assertTrue(pay.findViewById(R.id.PayFee).isEnabled());
    }

    @Test
    public void aFeeReplyWithoutFees_showsNoMonths() throws Exception {
        backend.on("/Property/GetPropertyPaymentInfo", p -> Backend.reply(-1, "系统繁忙", null));
        Activity fees = fees("13800000001");
        Screens.layout(fees);
        assertEquals(0, tree(fees).getExpandableListAdapter().getGroupCount());
    }
}
