/*
 * Robolectric tests of the mall, the flower shop and the order-confirmation screen they share, run
 * against a Backend started for each test. Setup logs the user in through the "LoginInfo"
 * preferences, clears ParameterConfig.buyName and gives the telephony shadow a device id. The
 * helpers build shop screens, press a row's plus button, check out, and pick an address the way
 * the real screens pass results to each other. The tests check cart counts and totals, the local
 * cart tables, the order rows and stock written to the backend, refusals for login and purchase
 * limits, and what happens when a backend route answers null.
 */
package com.obnorio.hanetong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.obnorio.hanetong.bean.ShoppingcartOfFlower;
import com.obnorio.hanetong.model.ParameterConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The mall (Home → 商城), the flower shop (社区服务 → 鲜花) and the checkout both share. */
@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {

    /**
     * A new backend for each test; tests read its tables and override its routes through this
     * field.
     */
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        // Tests that need a logged-out user call logIn(false) after this, which overwrites it.
        logIn(true);
        // buyName is a static field, so it is reset before each test to stop one test's value from
        // reaching the next.
        ParameterConfig.buyName = "";
        Context app = RuntimeEnvironment.getApplication();
        // Gives code that reads the telephony device id a non-empty value.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void logIn(boolean status) {
        // commit() writes synchronously, so a screen built right after this sees the new login
        // state.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE).edit()
                .putString("PhoneNo", "13800000001").putBoolean("Status", status).commit();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Row i of a list, as its adapter builds it (with its listeners). */
    private static View row(Activity activity, int list, int i) {
        ListView view = (ListView) activity.findViewById(list);
        // A null convertView makes the adapter build a fresh row with its own listeners, so clicks
        // on the returned row reach the adapter's handlers even though the row is not attached to
        // the list.
        return view.getAdapter().getView(i, null, view);
    }

    private static int count(Activity activity, int list) {
        ListView view = (ListView) activity.findViewById(list);
        // A list has no adapter until its data arrives; that case counts as zero, so waitFor can
        // poll it without a null pointer.
        return view.getAdapter() == null ? 0 : view.getCount();
    }

    /** The mall with its categories and the first one's goods loaded. */
    private static BuyActivity mall() {
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        // Waits for the three categories and the first category's three goods, which load
        // asynchronously.
        assertTrue(Screens.waitFor(() -> count(buy, R.id.buyfragment_listview_type) == 3
                && count(buy, R.id.buyfragment_listview_details) == 3));
        return buy;
    }

    private static void add(Activity shop, int list, int i) {
        // Each call adds one unit of that row's goods.
        row(shop, list, i).findViewById(R.id.item_buycommodity_plus).performClick();
    }

    /** Checks out: the order screen the shop then opens. */
    private static BuySureOrderActivity checkOut(Activity shop, int pay) {
        shop.findViewById(pay).performClick();
        // The order screen is opened asynchronously, so the test polls for the started activity
        // instead of checking once.
        assertTrue(Screens.waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null));
        return (BuySureOrderActivity) Screens.follow(shop);
    }

    /** Picks the user's address i in AddressManage as the order screen asks for it. */
    private static void pickAddress(BuySureOrderActivity sure, int i) {
        sure.findViewById(R.id.sureorder_choiceaddress).performClick();
        // The order screen asks AddressManage for a result and passes flag "0". The picker is
        // built from that same intent, its row i is checked, and its result code and intent are
        // returned as the system would.
        ShadowActivity.IntentForResult asked = shadowOf(sure).getNextStartedActivityForResult();
        assertEquals("0", asked.intent.getStringExtra("flag"));
        AddressManage pick = Robolectric.buildActivity(AddressManage.class, asked.intent).setup().get();
        row(pick, R.id.addressmanage_listview, i).findViewById(R.id.giftaddress_check).performClick();
        shadowOf(sure).receiveResult(asked.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    @Test
    public void browsesCategoriesAndSearches_theCartCountsWhatIsAdded() throws Exception {
        BuyActivity buy = mall();
        add(buy, R.id.buyfragment_listview_details, 0);
        add(buy, R.id.buyfragment_listview_details, 0);
        add(buy, R.id.buyfragment_listview_details, 1);
        // The second goods are out of stock, so adding them is refused with this toast and the
        // count does not change.
        assertEquals("该商品没有库存了~", ShadowToast.getTextOfLatestToast());

        // Tapping the icon of category 1 loads that category's two goods in place of the first
        // category's.
        row(buy, R.id.buyfragment_listview_type, 1).findViewById(R.id.icon_imageview).performClick();
        assertTrue(Screens.waitFor(() -> count(buy, R.id.buyfragment_listview_details) == 2));
        add(buy, R.id.buyfragment_listview_details, 0);
        // Three units: two of the first goods from category 0 and one from category 1.
        assertEquals("3", text(buy, R.id.buyfragment_tv_goodsnum));
        assertEquals("￥30.10", text(buy, R.id.buyfragment_tv_paynum));

        // In the cart: one less broccoli removes it, one more apple makes three.
        buy.findViewById(R.id.buyfragment_ib_shoppingcart).performClick();
        // The cart button opens the cart panel over the shop.
        assertEquals(View.VISIBLE, buy.findViewById(R.id.buy_shoppingcart).getVisibility());
        row(buy, R.id.buy_cart_listview, 1).findViewById(R.id.item_shoppingcart_minus).performClick();
        row(buy, R.id.buy_cart_listview, 0).findViewById(R.id.item_shoppingcart_plus).performClick();
        // Each cart button writes straight to the local Shoppingcart table, which is read back
        // here through the app's DbUtils.
        List<Shoppingcart> cart = LocationApplication.getInstance().getDbUtils().findAll(Shoppingcart.class);
        assertEquals(1, cart.size());
        assertEquals("红富士苹果 3", cart.get(0).getGoodsName() + " " + cart.get(0).getGoodsNum());
        // The paid total is recalculated from the cart after both edits.
        assertEquals("￥38.40", text(buy, R.id.buyfragment_tv_paynum));

        // The search button opens a popup whose grid fills with four keywords from the backend.
        buy.findViewById(R.id.buy_search).performClick();
        GridView keywords = (GridView) buy.findViewById(R.id.popwindow_nav_gv);
        assertTrue(Screens.waitFor(() -> keywords.getCount() == 4));
        // Tapping keyword 1 filters the goods list down to one match.
        keywords.getAdapter().getView(1, null, keywords).findViewById(R.id.item_pop_nav).performClick();
        assertTrue(Screens.waitFor(() -> count(buy, R.id.buyfragment_listview_details) == 1));
        View rice = row(buy, R.id.buyfragment_listview_details, 0);
        assertEquals("东北大米", ((TextView) rice.findViewById(R.id.item_buycommodity_goodsname)).getText().toString());
        // Tapping the goods row opens its details and passes the image path as the "ImgList"
        // extra.
        rice.performClick();
        Intent details = shadowOf(buy).getNextStartedActivity();
        assertEquals(BuyGoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("/Goods/301_1.jpg", details.getStringExtra("ImgList"));
    }

    @Test
    public void checkoutStoresTheOrderFromTheCart_andAlipayAnswersUnpaid() throws Exception {
        BuyActivity buy = mall();
        add(buy, R.id.buyfragment_listview_details, 0);
        add(buy, R.id.buyfragment_listview_details, 2);
        BuySureOrderActivity sure = checkOut(buy, R.id.buyfragment_ib_pay);
        pickAddress(sure, 0);
        assertEquals("浙江省杭州市西湖区湖滨路3号", text(sure, R.id.sureorder_address_address));
        // The oranges are post-free: 2 kg of apples pay the first kilogram (8) and one more (2).
        assertTrue(Screens.waitFor(() -> text(sure, R.id.sureorder_distributionprice).equals("￥10.00")));
        // 22.70 for the goods plus 10.00 postage makes the 32.70 to pay, the same figures the
        // stored order holds below.
        assertEquals("￥32.70", text(sure, R.id.sureorder_actualpay));

        // The second payment option is chosen before paying, and that payment ends in the failure
        // toast.
        sure.findViewById(R.id.sureorder_pay2).performClick();
        sure.findViewById(R.id.sureorder_pay).performClick();
        assertTrue(Screens.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        List<Map<String, String>> orders = backend.rows("EbuyOrder");
        // The last EbuyOrder row is taken as the order just stored.
        Map<String, String> order = orders.get(orders.size() - 1);
        assertEquals("13800000001 0 1 22.70 10.00 32.70 浙江省杭州市西湖区湖滨路3号", order.get("PhoneNo") + " "
                + order.get("Status") + " " + order.get("PayType") + " " + order.get("TotalPrice") + " "
                + order.get("PostCost") + " " + order.get("SumPrice") + " " + order.get("Address"));
        // The stored order has one sub-order for each cart line, which makes two here.
        assertEquals(2, backend.where("EbuySubOrder", "OrderNo", order.get("OrderNo")).size());
        assertEquals("19", backend.row("EbuyGoods", "GoodsId", "103").get("Stock"));
        // The order is unpaid, so both cart lines stay in the local table.
        assertEquals(2, LocationApplication.getInstance().getDbUtils().findAll(Shoppingcart.class).size());
    }

    @Test
    public void checkoutAsksToLogIn_thenRefusesWhatTheServerRefuses() throws Exception {
        logIn(false);
        BuyActivity buy = mall();
        add(buy, R.id.buyfragment_listview_details, 2);
        buy.findViewById(R.id.buyfragment_ib_pay).performClick();
        // While logged out, pressing pay opens LoginActivity instead of the order screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());

        logIn(true);
        add(buy, R.id.buyfragment_listview_details, 2);
        add(buy, R.id.buyfragment_listview_details, 2);
        // Logged in again, the cart now holds more oranges than the server's limit of two allows,
        // so the server refuses the checkout.
        buy.findViewById(R.id.buyfragment_ib_pay).performClick();
        assertTrue(Screens.waitFor(() -> "赣南脐橙限购2份".equals(ShadowToast.getTextOfLatestToast())));
        // The earlier assertion already took the login screen off the queue, so null here means
        // the refused checkout opened nothing.
        assertNull(shadowOf(buy).getNextStartedActivity());
    }

    @Test
    public void theFlowerShopChecksOutItsOwnCartWithADeliveryTime() throws Exception {
        logIn(false);
        CommunityServiceActivity services = Robolectric.buildActivity(CommunityServiceActivity.class).setup().get();
        services.findViewById(R.id.warshserve).performClick();
        // Like the mall, the flower shop's entry opens the login screen when the user is logged
        // out.
        assertEquals(LoginActivity.class.getName(), shadowOf(services).getNextStartedActivity().getComponent().getClassName());

        logIn(true);
        services.findViewById(R.id.warshserve).performClick();
        BuyFlowerActivity flowers = (BuyFlowerActivity) Screens.follow(services);
        // Two flower categories load, and the first of them holds two flowers.
        assertTrue(Screens.waitFor(() -> count(flowers, R.id.buyflower_listview_type) == 2
                && count(flowers, R.id.buyflower_listview_details) == 2));
        add(flowers, R.id.buyflower_listview_details, 0);
        row(flowers, R.id.buyflower_listview_type, 1).findViewById(R.id.icon_imageview).performClick();
        assertTrue(Screens.waitFor(() -> count(flowers, R.id.buyflower_listview_details) == 1));
        add(flowers, R.id.buyflower_listview_details, 0);
        DbUtils db = LocationApplication.getInstance().getDbUtils();
        // The flower shop keeps its cart in its own ShoppingcartOfFlower table, apart from the
        // mall's cart.
        assertEquals(2, db.findAll(ShoppingcartOfFlower.class).size());

        BuySureOrderActivity sure = checkOut(flowers, R.id.buyflower_ib_pay);
        // A flower order shows the delivery-time row, filled in with a time ending in 08:00.
        assertEquals(View.VISIBLE, sure.findViewById(R.id.sureorder_L_deliveryTime).getVisibility());
        assertTrue(text(sure, R.id.sureorder_deliveryTime).endsWith(" 08:00"));
        // ￥124.00 is the goods total of the two flowers in the flower cart.
        assertEquals("￥124.00", text(sure, R.id.sureorder_totalprice));
        sure.findViewById(R.id.sureorder_pay).performClick();
        // Paying before an address is picked is refused with this toast.
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        pickAddress(sure, 0);
        // The roses are post-free: only the 2 kg pot plant pays postage.
        assertTrue(Screens.waitFor(() -> text(sure, R.id.sureorder_distributionprice).equals("￥10.00")));
    }

    @Test
    public void aCategoryWithoutIconsKeepsTheOthersInPlace_goodsThatFailToLoadLeaveTheListEmpty() throws Exception {
        // Adds a fourth category whose description is empty.
        backend.insert("EbuyNav", "NavId", "4", "NavName", "特价", "NavDescription", "");
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        assertTrue(Screens.waitFor(() -> count(buy, R.id.buyfragment_listview_type) == 4
                && count(buy, R.id.buyfragment_listview_details) == 3));
        // Builds row 3 only to show the adapter can make it; an exception would fail the test.
        row(buy, R.id.buyfragment_listview_type, 3);

        // From here the goods route answers null, so the next category click must empty the goods
        // list instead of keeping the old goods.
        backend.on("/Ebuy/GetEbuyGoodsById", p -> null);
        row(buy, R.id.buyfragment_listview_type, 1).findViewById(R.id.icon_imageview).performClick();
        assertTrue(Screens.waitFor(() -> count(buy, R.id.buyfragment_listview_details) == 0));
    }

    @Test
    public void aFlowerCategoryWithoutIconsKeepsTheOthersInPlace_flowersThatFailToLoadLeaveTheListEmpty() throws Exception {
        // The same check for the flower shop: a third flower category with an empty description.
        backend.insert("EbuyFlowerNav", "NavId", "13", "NavName", "花篮", "NavDescription", "");
        BuyFlowerActivity flowers = Robolectric.buildActivity(BuyFlowerActivity.class).setup().get();
        assertTrue(Screens.waitFor(() -> count(flowers, R.id.buyflower_listview_type) == 3
                && count(flowers, R.id.buyflower_listview_details) == 2));
        row(flowers, R.id.buyflower_listview_type, 2);

        // The flower shop loads through the same goods route, so a null answer empties its list as
        // well.
        backend.on("/Ebuy/GetEbuyGoodsById", p -> null);
        row(flowers, R.id.buyflower_listview_type, 1).findViewById(R.id.icon_imageview).performClick();
        assertTrue(Screens.waitFor(() -> count(flowers, R.id.buyflower_listview_details) == 0));
    }

    @Test
    public void withoutTheShippingRatesTheOrderScreenSaysSoAndCloses() throws Exception {
        // With the postage route answering null, the order screen cannot price delivery.
        backend.on("/Ebuy/CalculatePostCode", p -> null);
        BuyActivity buy = mall();
        add(buy, R.id.buyfragment_listview_details, 0);
        BuySureOrderActivity sure = checkOut(buy, R.id.buyfragment_ib_pay);
        // Postage is fetched asynchronously, so the test polls until the screen finishes before
        // reading its toast.
        assertTrue(Screens.waitFor(sure::isFinishing));
        assertEquals("获取运费失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
