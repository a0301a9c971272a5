/*
 * Robolectric tests of the prize draw and the prizes list, each run against a fresh Backend with
 * PHONE logged in through Screens.logIn. A draw goes from home's award button to the web page
 * activity. There the JavaScript bridge registered as android is called directly, as the page
 * script would call it: GetGift returns a gift id or null, and GotoLottery opens the result screen
 * after a delay that draw lets pass. The tests compare PHONE's UserGift rows in the Backend with
 * the toasts, the result screen and the prizes list rendered by rows. They cover the daily limit,
 * offline and empty answers, and claiming a prize to a chosen address.
 */
package com.obnorio.hanetong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.Screens;
import com.obnorio.hanetong.controller.JavaScriptinterface;
import com.obnorio.hanetong.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The prize draw (the lottery page's bridge) and my prizes, logged in as a seeded user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LotteryActivityTest {

    /**
     * The seeded user. Its UserGift rows are the ones prizes reads and the ones seeded draws are
     * counted against.
     */
    private static final String PHONE = "13800000001";
    private Backend backend;

    @Before
    public void logIn() throws Exception {
        backend = Backend.start();
        Screens.logIn(PHONE);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Throws ClassCastException if the view under that id is not a TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the view and opens the screen it asks for. */
    private static Activity tap(Activity on, int id) {
        on.findViewById(id).performClick();
        return Screens.follow(on);
    }

    /** Home's award button opens the lottery page, loaded from the stand-in. */
    private static Activity lotteryPage(MainActivity main) {
        Activity page = tap(main, R.id.award_btn);
        assertEquals(TestLActivity.class, page.getClass());
        // Checks that the WebView's last loaded URL is the lottery page, so nothing else was
        // loaded after it.
        assertEquals("http://203.0.113.10:8006/Activities/Lottery", shadowOf(web(page)).getLastLoadedUrl());
        return page;
    }

    private static WebView web(Activity page) {
        return (WebView) page.findViewById(R.id.testl_webview);
    }

    /** The page's button, as its script calls the bridge: GetGift, then GotoLottery, which acts 3 s later. */
    private static String draw(Activity page) throws Exception {
        // Robolectric's WebView shadow keeps added JavaScript interfaces by name, so the object
        // the page reaches as android is fetched and called directly.
        JavaScriptinterface bridge = (JavaScriptinterface) shadowOf(web(page)).getJavascriptInterface("android");
        String gift = bridge.GetGift();
        bridge.GotoLottery();
        // Advances the main looper by 3000 ms, so the step GotoLottery delays has run before draw
        // returns.
        Screens.idle(3000);
        return gift;
    }

    private List<Map<String, String>> prizes() {
        // Reads the Backend's rows anew on every call, so the counts taken before and after a draw
        // can be compared.
        return backend.where("UserGift", "PhoneNo", PHONE);
    }

    @Test
    public void theLotteryPageDrawsAPrize_shownWithItsPicture_thenAmongMyPrizes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity page = lotteryPage(main);
        String giftId = draw(page);
        // The newest UserGift row for PHONE is the prize just drawn. Status 0 is the state that
        // the prizes list shows with a claim label.
        Map<String, String> won = prizes().get(prizes().size() - 1);
        assertEquals(won.get("GiftId"), giftId);
        assertEquals("0", won.get("Status"));
        // With no earlier draws today, one draw leaves two, so a day allows three.
        assertEquals("您还剩2次", ShadowToast.getTextOfLatestToast());

        Activity lottery = Screens.follow(page);
        assertEquals(LotteryActivity.class, lottery.getClass());
        assertEquals(won.get("GiftName"), text(lottery.getWindow().getDecorView(), R.id.lottery_tv_gift));
        ImageView picture = (ImageView) lottery.findViewById(R.id.lottery_iv_gift);
        // The picture comes asynchronously from the prize's URL, so waitFor polls until a drawable
        // is set.
        assertTrue(Screens.waitFor(() -> picture.getDrawable() != null));
        // Draws remain, so the again button is enabled.
        assertTrue(lottery.findViewById(R.id.lottery_startagain).isEnabled());

        Activity mine = tap(lottery, R.id.lottery_check);
        assertEquals(GiftInfoActivity.class, mine.getClass());
        assertTrue(rows(mine).contains(won.get("GiftName") + " " + won.get("GiftGetTime") + " 领取"));
    }

    @Test
    public void theLastDrawOfTheDayAllowsNoOther_thenNoneIsLeft() throws Exception {
        // The timestamp uses the same pattern as GiftGetTime, so the two seeded rows count as
        // today's draws. With the draw below that makes three, leaving none.
        String today = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        for (int i = 0; i < 2; i++) {
            backend.insert("UserGift", "UGid", "9" + i, "PhoneNo", PHONE, "GiftGetTime", today, "Status", "0");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity page = lotteryPage(main);
        draw(page);
        assertEquals("您还剩0次", ShadowToast.getTextOfLatestToast());
        Activity lottery = Screens.follow(page);
        assertFalse(lottery.findViewById(R.id.lottery_startagain).isEnabled());

        int before = prizes().size();
        // With no draws left, GetGift returns null, shows the toast, starts no screen and adds no
        // row.
        assertNull(draw(page));
        assertEquals("您已经没有次数了", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(before, prizes().size());
    }

    @Test
    public void aDrawOfflineOrUnanswered_drawsNothing_andTheNextDrawWorks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity page = lotteryPage(main);
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The connected network info is saved here so it can be restored after the offline draw.
        NetworkInfo online = ((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        int before = prizes().size();
        // With no active network, GetGift returns null and shows the unavailable toast, and no row
        // is added.
        net.setActiveNetworkInfo(null);
        assertNull(draw(page));
        assertEquals(page.getString(R.string.Net_Unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(before, prizes().size());

        net.setActiveNetworkInfo(online);
        // An empty reply body also gives null and no result screen.
        backend.on("/AssetsManage/Sweepstakes", p -> "");
        assertNull(draw(page));
        assertNull(shadowOf(page).getNextStartedActivity());

        // A restarted Backend has none of the earlier handlers, so this draw succeeds. It still
        // leaves two draws, because the failed draws did not count.
        backend.stop();
        backend = Backend.start();
        String giftId = draw(page);
        assertEquals(prizes().get(prizes().size() - 1).get("GiftId"), giftId);
        assertEquals("您还剩2次", ShadowToast.getTextOfLatestToast());
        assertEquals(LotteryActivity.class, Screens.follow(page).getClass());
    }

    /** Name, date and status of each prize listed. */
    private static List<String> rows(Activity mine) {
        // Each entry is "name date status", built through getView so every row counts, not only
        // the visible ones.
        ListView list = (ListView) mine.findViewById(R.id.lottery_lv_giftinfo);
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            out.add(text(row, R.id.gift_name) + " " + text(row, R.id.gift_data) + " " + text(row, R.id.gift_status));
        }
        return out;
    }

    @Test
    public void claimingAPrizeSendsItToTheAddressChosen() throws Exception {
        // A won but unclaimed prize: status 0, no express phone or address, and a picture served
        // by the Backend itself.
        backend.insert("UserGift", "UGid", "3", "GiftId", "2", "PhoneNo", PHONE, "ExpressPhone", "", "ExpressAddress", "",
                "GiftGetTime", "2024/06/01 10:00:00", "Status", "0", "GiftNo", "G202406013", "GiftName", "10元抵用券",
                "GiftUrl", "http://" + backend.self() + "/Gift/voucher.png");
        ActivityController<GiftInfoActivity> screen = Robolectric.buildActivity(GiftInfoActivity.class).setup();
        Activity mine = screen.get();
        // Paused under a dialog and back, without being stopped.
        screen.pause().resume();
        // The seeded claimed and expired prizes come before the new one, whose status label offers
        // to claim it.
        assertEquals(List.of("保温杯 2024/04/02 09:30:00 已领取", "雨伞 2024/01/15 18:05:00 已过期",
                "10元抵用券 2024/06/01 10:00:00 领取"), rows(mine));
        ListView list = (ListView) mine.findViewById(R.id.lottery_lv_giftinfo);
        View claimed = list.getAdapter().getView(0, null, list).findViewById(R.id.gift_status);
        // A claimed prize's label is disabled, so it cannot be claimed twice.
        assertFalse(claimed.isEnabled());

        // Tapping the third row's label opens address management to choose where the prize goes.
        list.getAdapter().getView(2, null, list).findViewById(R.id.gift_status).performClick();
        Activity addresses = Screens.follow(mine);
        assertEquals(AddressManage.class, addresses.getClass());
        ListView choices = (ListView) addresses.findViewById(R.id.addressmanage_listview);
        // PHONE has two saved addresses, and the first one is picked.
        assertEquals(2, choices.getAdapter().getCount());
        choices.getAdapter().getView(0, null, choices).findViewById(R.id.giftaddress_check).performClick();
        Activity confirm = Screens.follow(addresses);
        assertEquals(GiftAddress.class, confirm.getClass());
        assertEquals("详细地址:浙江省杭州市西湖区湖滨路3号", text(confirm.getWindow().getDecorView(), R.id.giftadd_address));

        // Committing writes status 1 along with PHONE and the chosen address, then opens a new
        // prizes list where the third row reads as claimed.
        Activity again = tap(confirm, R.id.giftadd_commit);
        Map<String, String> prize = backend.row("UserGift", "GiftNo", "G202406013");
        assertEquals("1 13800000001 浙江省杭州市西湖区湖滨路3号", prize.get("Status") + " " + prize.get("ExpressPhone") + " "
                + prize.get("ExpressAddress"));
        assertEquals(GiftInfoActivity.class, again.getClass());
        assertEquals("10元抵用券 2024/06/01 10:00:00 已领取", rows(again).get(2));
    }
}
