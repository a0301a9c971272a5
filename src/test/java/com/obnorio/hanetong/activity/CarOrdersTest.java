/*
 * Robolectric tests of the car-care screens, run against a Backend started for each test. They
 * cover adding, editing and deleting cars, booking a wash and paying for it, and the order list,
 * detail and rating screens. The helpers log in through Screens and build each screen from the
 * exact intent the previous one started. answer() handles result requests: it builds the requested
 * screen, lets a callback act in it, and returns its result code and intent. The assertions read
 * the backend's tables to check what each screen sent, and read toasts to check refusals.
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
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import backend.Backend;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.Screens;
import com.obnorio.hanetong.main.MainActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.Consumer;

/** My cars, booking and paying a car wash, my car-wash orders and rating them; against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarOrdersTest {

    /**
     * A new backend for each test; tests read and change its tables through this field.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // The device's IMEI, which the payment call sends.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Logged in as LoginActivity leaves it, on the main screen. */
    private static MainActivity main(String phone) {
        // The login state is written before MainActivity is built, so the main screen starts out
        // logged in.
        Screens.logIn(phone);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText triggers the field's text watchers as typing would, without needing focus or key
     * events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the screen the activity asked a result of, lets the user act in it, and hands its result back. */
    private static <T extends Activity> void answer(Activity asker, Class<T> cls, Consumer<T> user) {
        // Takes the next unread result request from the asker's queue.
        ShadowActivity.IntentForResult asked = shadowOf(asker).getNextStartedActivityForResult();
        T screen = Robolectric.buildActivity(cls, asked.intent).setup().get();
        user.accept(screen);
        // The callback must finish the screen; a screen left open fails here before any result is
        // returned.
        assertTrue(screen.isFinishing());
        // receiveResult calls the asker's onActivityResult with the request code of the original
        // request.
        shadowOf(asker).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Mine → 我的车辆, loaded. */
    private static ActivityController<MyCarActivity> myCars(int count) {
        MainActivity main = main("13800000001");
        main.findViewById(R.id.main_tab_mine).performClick();
        // Idles so the Mine tab has its views before its car entry is clicked.
        Screens.idle(100);
        main.findViewById(R.id.Mine_Car_Selection).performClick();
        // MyCarActivity is built from the exact intent main started, so it gets the same extras.
        ActivityController<MyCarActivity> cars = Robolectric.buildActivity(MyCarActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView list = (ListView) cars.get().findViewById(R.id.car_listview_mycar);
        // The cars load asynchronously, so the test waits for the expected count.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == count));
        return cars;
    }

    private static String row(ListView list, int i) {
        // A fresh row from the adapter; the car name and plate are joined with one space.
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.carname_tv_mycar)).getText() + " "
                + ((TextView) row.findViewById(R.id.carnum_tv_mycar)).getText();
    }

    @Test
    public void aCarIsAddedWithTheBrandAndModelPicked_aWrongPlateIsRefused() {
        ActivityController<MyCarActivity> cars = myCars(2);
        cars.get().findViewById(R.id.addnewcar_llayout_mycar).performClick();
        CarAddCarActivity add = (CarAddCarActivity) Screens.follow(cars.get());
        // A four-character plate is refused at once with a toast when saving.
        type(add, R.id.carnum_et_editcar, "A888");
        add.findViewById(R.id.save_tv_caredit).performClick();
        assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());

        type(add, R.id.carnum_et_editcar, "A88888");
        add.findViewById(R.id.Car_Type).performClick();
        // The answers are nested: the brand list asks the model list for a result and must get it
        // before it finishes and answers the car editor. Brand row 0 with model row 1 gives the
        // car type checked next.
        answer(add, CarTypeActivity.class, brands -> {
            ((ListView) brands.findViewById(R.id.carType_listview)).performItemClick(null, 0, 0);
            answer(brands, CarTypeDetailActivity.class,
                    models -> ((ListView) models.findViewById(R.id.listView1)).performItemClick(null, 1, 1));
        });
        assertEquals("大众帕萨特", text(add, R.id.Car_Type));
        // Picks the seven-seat option, which is stored as CarSiteNum 7 below.
        add.findViewById(R.id.carsize7_et_editcar).performClick();
        type(add, R.id.caraddress_et_editcar, "阳光花园5号楼车位A3");
        // A plate already added is refused by the server, and the screen stays.
        Spinner city = (Spinner) add.findViewById(R.id.city_spinner_editcar);
        city.setSelection(2);
        // The spinner's selection is delivered through the main looper, so the test idles before
        // typing the plate.
        Screens.idle(100);
        type(add, R.id.carnum_et_editcar, "B6789D");
        add.findViewById(R.id.save_tv_caredit).performClick();
        assertTrue(Screens.waitFor(() -> "该车辆已添加".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(add.isFinishing());
        // Going back to city 0 gives the plate 京A88888 that is looked up below.
        city.setSelection(0);
        Screens.idle(100);
        type(add, R.id.carnum_et_editcar, "A88888");
        add.findViewById(R.id.save_tv_caredit).performClick();
        assertTrue(Screens.waitFor(add::isFinishing));

        // The saved car carries the phone, brand id 102, brand name, seat count and parking place
        // typed in.
        Map<String, String> car = backend.row("Vehicle", "CarNo", "京A88888");
        assertEquals("13800000001 102 大众帕萨特 7 阳光花园5号楼车位A3", car.get("PhoneNo") + " " + car.get("CarBrandID") + " "
                + car.get("CarBrandName") + " " + car.get("CarSiteNum") + " " + car.get("ParkAddress"));
        ListView list = (ListView) cars.get().findViewById(R.id.car_listview_mycar);
        // restart() runs onRestart without starting the screen again, so the next check sees the
        // list right after that callback.
        cars.pause().stop().restart();
        // The list is told at once that its rows are gone.
        assertEquals(list.getAdapter().getCount(), list.getCount());
        cars.start().resume();
        // Once the screen is resumed, the list reloads to three cars with the new car last.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 3));
        assertEquals("大众帕萨特 京A88888   7座", row(list, 2));
    }

    /** Taps the first car of my cars and waits for the editor it opens. */
    private static CarAddCarActivity editFirst(MyCarActivity cars) {
        ListView list = (ListView) cars.findViewById(R.id.car_listview_mycar);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() > 0));
        list.performItemClick(null, 0, 0);
        CarAddCarActivity edit = (CarAddCarActivity) Screens.follow(cars);
        // Idles so the editor can fill its fields from the chosen car before they are read.
        Screens.idle(100);
        return edit;
    }

    @Test
    public void aCarIsEditedThenDeleted() {
        // A colour typed in by hand, not one of the spinner's, is kept too.
        backend.row("Vehicle", "CarID", "1").put("CarColor", "香槟色");
        // The backend row's map is changed in place before the screen loads it.
        CarAddCarActivity edit = editFirst(myCars(2).get());
        // The editor shows the plate without its city prefix; once saved, it is stored whole as
        // 沪A12345.
        assertEquals("A12345 大众朗逸", text(edit, R.id.carnum_et_editcar) + " " + text(edit, R.id.Car_Type));
        type(edit, R.id.caraddress_et_editcar, "阳光花园西门地面车位");
        edit.findViewById(R.id.save_tv_caredit).performClick();
        assertTrue(Screens.waitFor(edit::isFinishing));
        Map<String, String> car = backend.row("Vehicle", "CarID", "1");
        assertEquals("沪A12345 阳光花园西门地面车位 香槟色", car.get("CarNo") + " " + car.get("ParkAddress") + " " + car.get("CarColor"));

        // Screens.follow(edit) returns the MyCarActivity the editor started when it closed.
        CarAddCarActivity delete = editFirst((MyCarActivity) Screens.follow(edit));
        delete.findViewById(R.id.deletecar_et_editcar).performClick();
        assertTrue(Screens.waitFor(delete::isFinishing));
        // Deleting removes the row from the backend, so the lookup now returns null.
        assertNull(backend.row("Vehicle", "CarID", "1"));
        Activity left = Screens.follow(delete);
        assertEquals(MyCarActivity.class, left.getClass());

        // The other car keeps its colour when it is saved.
        CarAddCarActivity other = editFirst((MyCarActivity) left);
        // Car 2 is now first in the list, and its colour loads into the field unchanged.
        assertEquals("黑色", text(other, R.id.color_et_editcar));
        other.findViewById(R.id.save_tv_caredit).performClick();
        assertTrue(Screens.waitFor(other::isFinishing));
        assertEquals("黑色", backend.row("Vehicle", "CarID", "2").get("CarColor"));
    }

    /** The first view of the type in the tree. */
    private static <T extends View> T find(View view, Class<T> cls) {
        // Searches depth first, checking the view before its children; it returns null when no
        // view in the tree matches.
        if (cls.isInstance(view)) return cls.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits for the payment to open the UnionPay plugin (for a result). */
    private static void waitForPlugin(Activity payer) {
        // peek leaves the request queued, so answer() can take the same request afterwards.
        assertTrue(Screens.waitFor(() -> shadowOf(payer).peekNextStartedActivityForResult() != null && PayActivity.class.getName()
                .equals(shadowOf(payer).peekNextStartedActivityForResult().intent.getComponent().getClassName())));
    }

    /** Shop 1 (as the shop list opens it) → its second wash price → the booking, with the user's cars loaded. */
    private static CarpaydetailsActivity book(String phone, int cars) {
        main(phone);
        // Builds the shop detail directly from ShopID and ShopName extras, as the shop list would.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardetailsActivity.class)
                .putExtra("ShopID", "1").putExtra("ShopName", "华新路店");
        CardetailsActivity shop = Robolectric.buildActivity(CardetailsActivity.class, intent).setup().get();
        // The prices load asynchronously, so the test waits for the second price's text.
        assertTrue(Screens.waitFor(() -> text(shop, R.id.cardetails_tv_money2).length() > 0));
        shop.findViewById(R.id.cardetails_rlayout_money2).performClick();
        CarpaydetailsActivity pay = (CarpaydetailsActivity) Screens.follow(shop);
        ListView list = (ListView) pay.findViewById(R.id.carpay_mycar_listview);
        // Waits until the user's cars have loaded into the booking's list.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == cars));
        assertEquals("华新路店 SUV简洗(7座) ￥35.00", text(pay, R.id.carpaydetails_shopname) + " "
                + text(pay, R.id.carpay_servicetype) + " " + text(pay, R.id.carpay_money2));
        return pay;
    }

    @Test
    public void aWashIsBookedWithTheCarTimePlaceAndServiceChosen_UnionPayAnswersCancelled_aPaidOneShowsTheResult() {
        // The second phone's cars differ, so each test's booking starts from its own user's list.
        CarpaydetailsActivity pay = book("13800000001", 2);
        ((ListView) pay.findViewById(R.id.carpay_mycar_listview)).performItemClick(null, 1, 1);
        // Choosing car row 1 fills the parking place from that car.
        assertEquals("阳光路120号地面停车场", text(pay, R.id.carpay_caraddress));
        type(pay, R.id.carpay_caraddress, "阳光路120号B2层18号车位");
        pay.findViewById(R.id.carpay_choicetime).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Month 0 is January, so the date and time set here read back as 2030年01月15日 09:30.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2030, 0, 15);
        TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
        time.setHour(9);
        time.setMinute(30);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the dialog's button handler can update the booking's time field.
        Screens.idle(100);
        assertEquals("2030年01月15日 09:30", text(pay, R.id.carpay_choicetime));
        // These choices are stored as DeliveryType 0 and lead the payment to the UnionPay plugin.
        pay.findViewById(R.id.carpay_no_llayout).performClick();
        pay.findViewById(R.id.carpay_pay3).performClick();
        pay.findViewById(R.id.carpay_pay).performClick();

        waitForPlugin(pay);
        // Order 1005 is the one this booking stored. Its time keeps two spaces between date and
        // time, and the price is stored as 35.0.
        Map<String, String> order = backend.row("CarOrder", "OrderID", "1005");
        assertEquals("13800000001 1 2 1 2 2030-01-15  09:30 0 阳光路120号B2层18号车位 35.0", order.get("PhoneNo") + " "
                + order.get("ShopID") + " " + order.get("CarID") + " " + order.get("ServiceID") + " " + order.get("ServiceTypeID")
                + " " + order.get("ServiceTime") + " " + order.get("DeliveryType") + " " + order.get("ParkAddress") + " "
                + order.get("TotalPrice"));
        // The plugin's intent is kept so that a second result can be delivered for the same
        // request later.
        Intent plugin = shadowOf(pay).peekNextStartedActivityForResult().intent;
        // The plugin finishes without setting a result, so it returns the cancelled code and the
        // booking shows the cancel toast.
        answer(pay, PayActivity.class, unionPay -> { });
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        // The plugin was the only screen opened: the booking stays.
        assertEquals(PayActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(pay).getNextStartedActivity());

        // Paid, as only a test can say: the plugin's answer handed to the screen.
        shadowOf(pay).receiveResult(plugin, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        // A success answer opens a result screen that shows the amount paid.
        Activity result = Screens.follow(pay);
        assertEquals("￥35.00", text(result, R.id.PayResult_Price));
        result.findViewById(R.id.CheckOrder).performClick();
        // Checking the order opens its details asynchronously, so the test polls for the started
        // screen.
        assertTrue(Screens.waitFor(() -> shadowOf(result).peekNextStartedActivity() != null));
        OrderDetailActivity detail = (OrderDetailActivity) Screens.follow(result);
        assertEquals("2030-01-15  09:30 阳光路120号B2层18号车位", text(detail, R.id.Order_Time) + " "
                + text(detail, R.id.Car_Stop_Address));
        // The IsDoorServicNo mark is drawn with the c_yes_button drawable, which shows the choice
        // made during booking reached the order's details.
        assertEquals(R.drawable.c_yes_button,
                shadowOf(detail.findViewById(R.id.IsDoorServicNo).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aBookingNeedsACarAndAParkingPlace_WeChatNeedsItsAppAndAlipayAnswersCancelled() throws Exception {
        // With no car chosen, pressing pay is refused at once.
        CarpaydetailsActivity pay = book("13800000002", 1);
        pay.findViewById(R.id.carpay_pay).performClick();
        assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast());

        pay = book("13800000001", 2);
        // A lone space counts as empty, so the parking place is trimmed before it is checked.
        type(pay, R.id.carpay_caraddress, " ");
        pay.findViewById(R.id.carpay_pay).performClick();
        assertEquals("停车位置不能为空", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt stored an order; the backend still holds four.
        assertEquals(4, backend.rows("CarOrder").size());

        type(pay, R.id.carpay_caraddress, "阳光花园3号楼地下车库B12");
        pay.findViewById(R.id.carpay_pay).performClick();
        // With no other payment option chosen, paying goes through WeChat and is refused because
        // its client is missing; the pay button stays usable.
        assertTrue(Screens.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("请先安装微信客户端")));
        assertTrue(pay.findViewById(R.id.carpay_pay).isEnabled());

        // One second of real time passes before the second payment attempt.
        Thread.sleep(1000);
        pay.findViewById(R.id.carpay_pay2).performClick();
        pay.findViewById(R.id.carpay_pay).performClick();
        assertTrue(Screens.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        // Each attempt that reached the server stored an order: four before, plus the WeChat and
        // Alipay attempts, makes six.
        assertEquals(6, backend.rows("CarOrder").size());
        // The Alipay attempt asked the server for app payment parameters by POST.
        assertTrue(backend.requests.contains("POST 203.0.113.10:8006/CarManagement/GetAppPayParams"));
    }

    /** The main screen's 订单 tab, loaded. */
    private static OrderListActivity orders() {
        MainActivity main = main("13800000001");
        main.findViewById(R.id.main_tab_order).performClick();
        OrderListActivity orders = (OrderListActivity) Screens.follow(main);
        // The orders load asynchronously; the info view becomes visible once they are in.
        assertTrue(Screens.waitFor(() -> orders.findViewById(R.id.order_info_show).getVisibility() == View.VISIBLE));
        Screens.idle(100);
        return orders;
    }

    /** Taps the tab and the first order in it, and waits for the order's details. */
    private static OrderDetailActivity open(OrderListActivity orders, int tab, int list, int count) {
        orders.findViewById(tab).performClick();
        // Idles so the tab switch can fill that tab's list.
        Screens.idle(100);
        ListView rows = (ListView) orders.findViewById(list);
        assertEquals(count, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        // The details screen is started asynchronously, so the test polls before following it.
        assertTrue(Screens.waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null));
        return (OrderDetailActivity) Screens.follow(orders);
    }

    @Test
    public void myOrdersAreFiledUnderTheirTabs_anUnpaidOneIsPaidAgainTheWayItWasChosen() {
        OrderListActivity orders = orders();
        // All four of the user's orders appear under the first tab.
        assertEquals(4, ((ListView) orders.findViewById(R.id.order_all_listview)).getAdapter().getCount());
        // The service, finish and pay tabs each hold one order; the tab of the last call leads to
        // the unpaid order.
        open(orders, R.id.order_service, R.id.order_service_listview, 1);
        open(orders, R.id.order_finish, R.id.order_finish_listview, 1);
        OrderDetailActivity detail = open(orders, R.id.order_pay, R.id.order_pay_listview, 1);
        assertEquals("待付款 蓝鲸汽车美容阳光路店 轿车精洗(5座) ￥80.00 继续支付", text(detail, R.id.Order_Status) + " "
                + text(detail, R.id.ShopName) + " " + text(detail, R.id.Service) + " " + text(detail, R.id.Total_Fee)
                + " " + text(detail, R.id.NextText));

        // For an unpaid order, NextText starts the payment again and opens the UnionPay plugin.
        detail.findViewById(R.id.NextText).performClick();
        waitForPlugin(detail);
        // Answering with no result cancels the payment, as on the booking screen.
        answer(detail, PayActivity.class, unionPay -> { });
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServedOrderIsRated_theCommentThenLeadsTheShopsComments() {
        OrderListActivity orders = orders();
        // The assess tab holds the single order that is waiting for a rating.
        OrderDetailActivity detail = open(orders, R.id.order_assess, R.id.order_assess_listview, 1);
        assertEquals("点击评价", text(detail, R.id.NextText));
        detail.findViewById(R.id.NextText).performClick();
        OrderAssessActivity assess = (OrderAssessActivity) Screens.follow(detail);
        // Saving with no comment is refused at once.
        assess.findViewById(R.id.save_info).performClick();
        assertEquals("请先输入点评内容！", ShadowToast.getTextOfLatestToast());

        ((RatingBar) assess.findViewById(R.id.ShopGrade)).setRating(4);
        // A four-star rating with this comment is what the shop detail shows below.
        type(assess, R.id.assess_content, "上门很准时，内饰也擦了");
        assess.findViewById(R.id.save_info).performClick();
        assertTrue(Screens.waitFor(assess::isFinishing));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // After the rating is saved, the assess screen opens the order list.
        assertEquals(OrderListActivity.class, Screens.follow(assess).getClass());
        // The rated order 1002 is now stored with status 4.
        assertEquals("4", backend.row("CarOrder", "OrderID", "1002").get("Status"));

        // The shop image on the order detail opens the shop's detail screen.
        detail.findViewById(R.id.ImageUrl).performClick();
        CardetailsActivity shop = (CardetailsActivity) Screens.follow(detail);
        assertTrue(Screens.waitFor(() -> text(shop, R.id.cardetails_tv_comment).length() > 0));
        assertEquals("上门很准时，内饰也擦了", text(shop, R.id.cardetails_tv_comment));
        assertTrue(text(shop, R.id.cardetails_nickname).startsWith("小明   发布于"));
        // A delta of 0 requires the shop to show exactly four stars.
        assertEquals(4f, ((RatingBar) shop.findViewById(R.id.cardetails_rt_grade)).getRating(), 0);
    }
}
