/*
 * Checks the Home tab of MainActivity under Robolectric against an in-process backend that is
 * started, with a seeded user logged in, before each test. home() builds the activity and waits
 * until the people count is filled, which the tests take as the header having loaded. Tests edit
 * backend rows or routes before building the screen, and one sets the static
 * ParameterConfig.temp_flag. stopBackend resets that flag and Url_Type, because statics outlive a
 * single test. timers() finds the ad carousel's timer threads by scanning every live thread's
 * stack.
 */
package com.obnorio.hanetong.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.Screens;
import com.obnorio.hanetong.activity.BannerDetail;
import com.obnorio.hanetong.activity.CityServeActivity;
import com.obnorio.hanetong.activity.GovernmentActivity;
import com.obnorio.hanetong.main.MainActivity;
import com.obnorio.hanetong.model.ParameterConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The Home tab: its header, the sign-in button, the ads, banners and city services, logged in as a seeded user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFragmentTest {

    private static final String PHONE = "13800000001";
    private Backend backend;

    @Before
    public void logIn() throws Exception {
        backend = Backend.start();
        Screens.logIn(PHONE);
    }

    @After
    public void stopBackend() {
        // Static fields persist across tests in the same JVM, so both are put back before the next
        // test builds MainActivity.
        ParameterConfig.temp_flag = true;
        ParameterConfig.Url_Type = "";
        backend.stop();
    }

    /** The main screen, once its header has loaded. */
    private MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView people = (TextView) main.findViewById(R.id.person_count);
        // The people count is filled from a reply, so an empty field means the header is still
        // loading.
        assertTrue(Screens.waitFor(() -> people.length() > 0));
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(View v) {
        // Returns the drawable's resource id, so the test can compare it with R.drawable
        // constants.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Taps the view and opens the screen it asks for. */
    private static Activity tap(Activity on, int id) {
        on.findViewById(id).performClick();
        return Screens.follow(on);
    }

    @Test
    public void headerShowsTheWeatherAndPeopleNearby_andClosesTheStartsProgress() throws Exception {
        MainActivity main = home();
        assertEquals("20℃", text(main, R.id.temperature));
        assertEquals("良", text(main, R.id.air_quality));
        // The count is the number of User rows followed by 人.
        assertEquals(backend.rows("User").size() + "人", text(main, R.id.person_count));
        assertFalse(text(main, R.id.tian_qi).isEmpty());
        // The latest dialog is the start's progress dialog, which must be closed once the header
        // loads.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aWeatherReplyItCantRead_stillShowsPeopleNearby_andClosesTheStartsProgress() {
        // With no Weather rows the weather reply can't be read, yet the people count and the
        // closing of the progress dialog must still happen.
        backend.rows("Weather").clear();
        MainActivity main = home();
        assertEquals(backend.rows("User").size() + "人", text(main, R.id.person_count));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signingInAddsPointsOnceADay_aSecondTrySaysSo() {
        MainActivity main = home();
        View score = main.findViewById(R.id.score_bg);
        // The resume has asked whether the user signed in today: not yet, so the button stays.
        assertTrue(Screens.waitFor(() -> backend.requests.stream().anyMatch(r -> r.endsWith("/UserSignIn/"))));
        assertEquals(R.drawable.btn_sign, background(score));

        score.performClick();
        assertTrue(Screens.waitFor(() -> background(score) == R.drawable.registration2_btn));
        // One tap records exactly one SignIn row, and Integration reads 25.
        assertEquals(1, backend.where("SignIn", "PhoneNo", PHONE).size());
        assertEquals("25", backend.row("User", "PhoneNo", PHONE).get("Integration"));

        score.performClick();
        // A second tap the same day disables the button and leaves Integration at 25.
        assertTrue(Screens.waitFor(() -> !score.isEnabled()));
        assertEquals(R.drawable.registration3_btn, background(score));
        assertEquals("25", backend.row("User", "PhoneNo", PHONE).get("Integration"));

        // Started again the same day, the app shows it at once.
        View again = home().findViewById(R.id.score_bg);
        assertTrue(Screens.waitFor(() -> !again.isEnabled()));
    }

    @Test
    public void adsBannersAndCityServicesOpenTheirPages() throws Exception {
        MainActivity main = home();
        ViewPager ads = (ViewPager) main.findViewById(R.id.homefragment_viewpager);
        // Both conditions are needed: three ads in the adapter and the first page's picture
        // actually loaded.
        assertTrue(Screens.waitFor(() -> ads.getAdapter().getCount() == 3
                && ((ImageView) ads.getChildAt(0)).getDrawable() != null));

        GovernmentActivity city = (GovernmentActivity) tap(main, R.id.government_btn);
        assertEquals("城市服务", text(city, R.id.government_title));
        WebView page = (WebView) city.findViewById(R.id.government_webview);
        // With temp_flag at its reset value true, the city-services button opens
        // GovernmentActivity on the service page.
        assertEquals("http://203.0.113.10:8006/Activities/Service", shadowOf(page).getLastLoadedUrl());

        // The server gave no banner pages (Url "false"): the banners show the app's own pictures.
        Activity banner = tap(main, R.id.banner_house_btn);
        assertEquals(BannerDetail.class, banner.getClass());
        assertEquals(R.drawable.activity_pic1, background(banner.findViewById(R.id.Banner_Image)));
        assertEquals(R.drawable.activity_pic, background(tap(main, R.id.banner_joy_btn).findViewById(R.id.Banner_Image)));
    }

    @Test
    public void bannersOpenTheServersPages_andCityServicesTheirTiles_whenNotTemporary() {
        // Six URLs separated by pipes. The joy banner takes the sixth and adds "/1", giving the
        // URL asserted below.
        backend.rows("App").get(0).put("Url", "http://m.example/market|http://m.example/privilege|http://m.example/house"
                + "|http://m.example/car|http://m.example/government|http://203.0.113.10:8006/Activities/Banner");
        // temp_flag false makes the banners use the server's URLs and the city-services button
        // open CityServeActivity.
        ParameterConfig.temp_flag = false;
        MainActivity main = home();
        main.findViewById(R.id.banner_joy_btn).performClick();
        Intent banner = shadowOf(main).getNextStartedActivity();
        assertEquals(GovernmentActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("http://203.0.113.10:8006/Activities/Banner/1", banner.getStringExtra("url"));

        Activity tiles = tap(main, R.id.government_btn);
        assertEquals(CityServeActivity.class, tiles.getClass());
        tiles.findViewById(R.id.cityserve_s7).performClick();
        Intent tile = shadowOf(tiles).getNextStartedActivity();
        assertEquals("空气质量", tile.getStringExtra("name"));
        // Tile s7 passes its name and a URL to the screen it starts.
        assertNotNull(tile.getStringExtra("url"));
    }

    /** The threads now running the ad carousel's timer. */
    private static Set<Thread> timers() {
        Set<Thread> out = new HashSet<Thread>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement e : stack) {
                // Matches run() frames of any nested class of HomeFragment. The Set keeps a thread
                // once even if several frames match.
                if (e.getClassName().startsWith(HomeFragment.class.getName() + "$") && e.getMethodName().equals("run")) out.add(thread);
            }
        });
        return out;
    }

    @Test
    public void leavingBeforeTheAdsArriveDropsThem_andEndsTheCarouselsTimer() throws Exception {
        // The snapshot excludes timer threads left from earlier tests, so only new ones count.
        Set<Thread> before = timers();
        // The ads come slowly, and the user leaves before.
        backend.on("/Property/GetAdInfo", p -> {
            // The 500 ms delay lets the activity be destroyed before the ads reply arrives.
            Thread.sleep(500);
            return Backend.ok(Collections.singletonList(Collections.singletonMap("ImageUrl", "/Upload/Ad/summer.jpg")));
        });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragment home = (HomeFragment) main.get().getSupportFragmentManager().getFragments().get(0);
        main.pause().stop().destroy();
        // A non-empty result shows the late reply still reached the fragment.
        assertTrue(Screens.waitFor(() -> !home.result.isEmpty()));
        Thread.sleep(100);
        // The sleep and idle let any work the reply posted run on the main looper before the
        // threads are checked.
        Screens.idle(0);
        assertTrue(Screens.waitFor(() -> {
            Set<Thread> now = timers();
            now.removeAll(before);
            // No carousel timer thread may remain beyond those running before the test.
            return now.isEmpty();
        }));
    }
}
