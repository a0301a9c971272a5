/*
 * Robolectric tests of the parcel lookup flow, each run against a fresh Backend and starting on
 * the query screen, which is opened by tapping the service screen's query button. The helpers
 * drive the real UI in order. chooseCompany hands a pick from the company list back to the query
 * screen through receiveResult. find types a number, taps search and waits until the tracking
 * screen's loading panel is hidden. events turns the tracking list into "time info" lines. The
 * tests check the events shown, the local history kept by DBManager, the form's validation toasts,
 * the company list's section header, and that the service screen's handler has nothing queued
 * after it is destroyed.
 */
package com.obnorio.hanetong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.Screens;
import com.obnorio.hanetong.controller.SortAdapter;
import com.obnorio.hanetong.model.SortModel;
import com.obnorio.hanetong.web_service.DBManager;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J32: look up a parcel by its company and number (kuaidi100's stand-in answers from the parcels the backend holds). */
@RunWith(RobolectricTestRunner.class)
public class LogisticsQueryTest {
    /**
     * A new Backend is started for each test, and tests insert rows into it so that later queries
     * find them.
     */
    private Backend backend;
    private LogisticsQueryActivity query;

    @Before
    public void setUp() throws Exception {
        // Started before any screen is built, so the activities' requests have something to answer
        // them.
        backend = Backend.start();
        LogisticsServiceActivity service = Robolectric.buildActivity(LogisticsServiceActivity.class).setup().get();
        // Calls the button handler directly with a null view, as a tap would. Screens.follow then
        // builds the activity whose intent that handler started.
        service.logisticsQuery_btn(null);
        query = (LogisticsQueryActivity) Screens.follow(service);
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next setUp can start its own.
        backend.stop();
    }

    /** Picks the company in CompanyChoiceActivity, as a user taps its row. */
    private void chooseCompany(String name) {
        query.findViewById(R.id.logistics_ib_comapnychoice).performClick();
        // The picker is started for a result, so its request is read back and its intent is reused
        // to build the picker.
        ShadowActivity.IntentForResult choice = shadowOf(query).getNextStartedActivityForResult();
        CompanyChoiceActivity companies = Robolectric.buildActivity(CompanyChoiceActivity.class, choice.intent).setup().get();
        ListView list = (ListView) companies.findViewById(R.id.listView1);
        // Linear search by company name. If no row matches, nothing is clicked and the isFinishing
        // assertion below fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SortModel) list.getAdapter().getItem(i)).getComName().equals(name)) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        assertTrue(companies.isFinishing());
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and intent are handed to the query screen here.
        shadowOf(query).receiveResult(choice.intent, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
    }

    /** Taps 查询 with the number and opens the tracking screen it asks for, once its query has ended. */
    private LogisticsInfoActivity find(String number) {
        ((AutoCompleteTextView) query.findViewById(R.id.logistics_edt_orderNo)).setText(number);
        query.findViewById(R.id.logistics_find).performClick();
        // The search tap starts the tracking screen. waitFor then polls until its loading panel is
        // GONE, the sign that its asynchronous query has ended.
        final LogisticsInfoActivity info = (LogisticsInfoActivity) Screens.follow(query);
        Screens.waitFor(() -> info.findViewById(R.id.logisinfo_llayout_loading).getVisibility() == View.GONE);
        return info;
    }

    /**
     * Each row is built through the adapter's getView rather than taken from the on-screen
     * children, so rows outside the visible area count too. An empty list gives "".
     */
    private static String events(LogisticsInfoActivity info) {
        ListView list = (ListView) info.findViewById(R.id.logisfinfo_lv_info);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(((TextView) row.findViewById(R.id.logisinfo_tv_data)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.logisinfo_tv_info)).getText()).append('\n');
        }
        return out.toString();
    }

    @Test
    public void aParcelsEventsShowNewestFirst_andItsNumberIsKept() {
        chooseCompany("顺丰速运");
        assertEquals("顺丰速运", ((TextView) query.findViewById(R.id.logistics_et_comapnychoice)).getText().toString());
        // The trailing space checks that the number is trimmed: the tracking screen and the
        // history both hold it without the space.
        LogisticsInfoActivity info = find("SF1234567890 ");
        // The expected lines run newest first, in the "time info" form that events builds.
        assertEquals("2024-05-06 10:21 已到达阳光花园1号柜，请凭取件码取件\n"
                + "2024-05-06 07:40 上海转运中心已发出\n"
                + "2024-05-05 18:02 深圳宝安区已揽件\n", events(info));
        assertEquals("SF1234567890", ((TextView) info.findViewById(R.id.logisinfo_tv_busnum)).getText().toString());
        // The lookup also saves the number together with its chosen company in the local history
        // database.
        assertEquals("顺丰速运", new DBManager(query).searchData("SF1234567890").get(0).ExpName);

        // Querying again shows the events once.
        info.logisinfo_finish(info.findViewById(R.id.logisinfo_ib_again));
        // After the again button the list must hold three rows, not six, so a repeated query
        // replaces the events instead of appending them.
        Screens.waitFor(() -> info.findViewById(R.id.logisinfo_llayout_loading).getVisibility() == View.GONE);
        assertEquals(3, ((ListView) info.findViewById(R.id.logisfinfo_lv_info)).getAdapter().getCount());
    }

    @Test
    public void queryingAgainShowsTheEventsThatCameAfterAnEmptyAnswer() {
        chooseCompany("圆通速递");
        LogisticsInfoActivity info = find("YT1000000001");
        // No tracking rows exist yet for this number, so the empty-result panel is shown.
        assertEquals(View.VISIBLE, info.findViewById(R.id.logisinfo_rlayout_null).getVisibility());
        // A Parcel row and one Track row for the number are added, so the next query finds exactly
        // one event.
        backend.insert("Parcel", "ExpressNo", "YT1000000001", "CourierCode", "yuantong");
        backend.insert("Track", "ExpressNo", "YT1000000001", "Time", "2024-05-07 09:00", "Info", "杭州市已揽件");
        info.logisinfo_finish(info.findViewById(R.id.logisinfo_ib_again));
        Screens.waitFor(() -> info.findViewById(R.id.logisinfo_llayout_loading).getVisibility() == View.GONE);
        assertEquals(View.GONE, info.findViewById(R.id.logisinfo_rlayout_null).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.logisfinfo_lv_info).getVisibility());
        assertEquals("2024-05-07 09:00 杭州市已揽件\n", events(info));
    }

    @Test
    public void theCompanyListsHeaderShowsTheLetterOfTheRowsShown() {
        query.findViewById(R.id.logistics_ib_comapnychoice).performClick();
        CompanyChoiceActivity companies = (CompanyChoiceActivity) Screens.follow(query);
        ListView list = (ListView) companies.findViewById(R.id.listView1);
        // getPositionForSection gives the first row under the letter C. The layout passes before
        // and after setSelection let the first visible position and the header text update.
        int c = ((SortAdapter) list.getAdapter()).getPositionForSection('C');
        Screens.layout(companies);
        list.setSelection(c);
        Screens.layout(companies);
        assertEquals(c, list.getFirstVisiblePosition());
        assertEquals("C", ((TextView) companies.findViewById(R.id.tvInitial)).getText().toString());
    }

    @Test
    public void theServiceScreensPicturesStopTurningWhenItCloses() throws Exception {
        ActivityController<LogisticsServiceActivity> service = Robolectric.buildActivity(LogisticsServiceActivity.class).setup();
        service.pause().stop().destroy();
        // Runs what the main looper already has queued before the real-time wait.
        Screens.idle(0);
        // Waits more than 3 s of real time, so any message the handler posted with a delay would
        // still be queued. None with what 0 may remain.
        Thread.sleep(3500);
        assertFalse(service.get().handler.hasMessages(0));
    }

    @Test
    public void aNumberOfAnotherCompanyFindsNothing() {
        chooseCompany("圆通速递");
        LogisticsInfoActivity info = find("SF1234567890");
        assertEquals(View.VISIBLE, info.findViewById(R.id.logisinfo_rlayout_null).getVisibility());
        // A number held under another company gives the empty panel and no rows at all.
        assertEquals("", events(info));
    }

    @Test
    public void theFormWantsAKnownCompanyAndANumber() {
        TextView company = (TextView) query.findViewById(R.id.logistics_et_comapnychoice);
        AutoCompleteTextView number = (AutoCompleteTextView) query.findViewById(R.id.logistics_edt_orderNo);
        number.setText("SF1234567890");
        query.findViewById(R.id.logistics_find).performClick();
        assertEquals("物流信息不能为空!", ShadowToast.getTextOfLatestToast());
        company.setText("火星快递");
        query.findViewById(R.id.logistics_find).performClick();
        assertEquals("您输入的快递公司名称有误!", ShadowToast.getTextOfLatestToast());
        company.setText("EMS");
        number.setText(" ");
        query.findViewById(R.id.logistics_find).performClick();
        assertEquals("您输入的单号有误！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(query).getNextStartedActivity());
    }

    @Test
    public void theHistoryKeepsTheLastFiveNumbers_andAPickedNumberBringsItsCompany() {
        chooseCompany("中通速递");
        // Six lookups, ZT1 to ZT6. The history keeps five, so ZT1, the oldest, is the one dropped.
        for (int i = 1; i <= 6; i++) find("ZT" + i);
        AutoCompleteTextView number = (AutoCompleteTextView) query.findViewById(R.id.logistics_edt_orderNo);
        // Focus is taken away and given back so the field loads its suggestions from the history
        // again.
        number.clearFocus();
        number.requestFocus();
        DBManager history = new DBManager(query);
        assertEquals(5, history.searchAllData().size());
        assertTrue(history.searchData("ZT1").isEmpty());

        ((TextView) query.findViewById(R.id.logistics_et_comapnychoice)).setText("");
        // A new ListView is used as the drop-down, so an item click can be sent to the field's
        // listener. Item 0 is the newest number.
        ListView dropDown = new ListView(query);
        dropDown.setAdapter(number.getAdapter());
        assertEquals("ZT6", dropDown.getAdapter().getItem(0));
        number.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        assertEquals("中通速递", ((TextView) query.findViewById(R.id.logistics_et_comapnychoice)).getText().toString());
    }
}
