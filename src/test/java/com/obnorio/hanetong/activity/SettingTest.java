/*
 * Tests the Setting screen, reached the way a user gets there: MainActivity, the Mine tab, then
 * the settings button, with Screens.follow picking up each activity a click starts. Login state
 * lives in the LoginInfo shared preferences. logIn writes it directly, and the tests read it back
 * to see what a password change or a logout left behind. Each test gets a fresh Backend, and its
 * User and App rows are edited in place to steer the server's answers.
 */
package com.obnorio.hanetong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import backend.Backend;

import com.lidroid.xutils.DbUtils;
import com.obnorio.hanetong.R;
import com.obnorio.hanetong.Screens;
import com.obnorio.hanetong.bean.Shoppingcart;
import com.obnorio.hanetong.bean.ShoppingcartOfFlower;
import com.obnorio.hanetong.main.MainActivity;
import com.obnorio.hanetong.web_service.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, opened from the Mine tab: password, logout, update, push, about and the outside links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest {

    private Backend backend;
    /**
     * Set by setting(), so the logout test can check that the main screen it started from is
     * finishing too.
     */
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static SharedPreferences loginInfo() {
        // The name and mode must match what the app reads. Any other name opens a separate, empty
        // preferences file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE);
    }

    /** Logged in as LoginActivity leaves it. */
    private static void logIn() throws Exception {
        // The stored password is the MD5 of the phone number followed by the plain password. The
        // server's User row holds the MD5 of the password alone, as the password test's assertions
        // show. commit() writes synchronously, so the next screen opened sees it.
        loginInfo().edit().putString("PhoneNo", "13800000002").putString("Password", MD5.string2MD5("13800000002" + "654321"))
                .putBoolean("Status", true).commit();
    }

    /** Main screen, Mine tab, the settings button. */
    private Setting setting() {
        // Builds a new MainActivity on each call and replaces the one held in main.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        // Runs pending work for 100 ms so the Mine tab's settings button is in place before it is
        // clicked.
        Screens.idle(100);
        main.findViewById(R.id.setting).performClick();
        // The cast fails if the click started anything other than Setting.
        return (Setting) Screens.follow(main);
    }

    private static Intent opened(Activity from, int id) {
        from.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so successive calls read the
        // started intents in order. It returns null if the click started nothing.
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void changeThePassword_loggedOutGoesToLogin_wrongOldPasswordRefused() throws Exception {
        Setting setting = setting();
        // With no login stored yet, change-password sends the user to LoginActivity instead of the
        // change screen.
        assertEquals(LoginActivity.class.getName(), opened(setting, R.id.change_pass).getComponent().getClassName());

        logIn();
        setting.findViewById(R.id.change_pass).performClick();
        ChangePwdActivity change = (ChangePwdActivity) Screens.follow(setting);
        AccountScreensTest.type(change, R.id.pass3, "111111");
        AccountScreensTest.type(change, R.id.pass1, "newer02");
        AccountScreensTest.type(change, R.id.pass2, "newer02");
        change.findViewById(R.id.mod_pass_ok).performClick();
        // A wrong old password is refused with a toast, and the server's hash is still the MD5 of
        // the old password.
        assertEquals("原始密码不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(MD5.string2MD5("654321"), backend.row("User", "PhoneNo", "13800000002").get("Password"));

        // Changed meanwhile on another phone: the server refuses, nothing is saved, the screen stays.
        backend.row("User", "PhoneNo", "13800000002").put("Password", MD5.string2MD5("other3"));
        // The old password is now right on the device, but the server row holds another hash. The
        // server refuses, the screen stays open and the stored login password is unchanged.
        AccountScreensTest.type(change, R.id.pass3, "654321");
        change.findViewById(R.id.mod_pass_ok).performClick();
        assertFalse(change.isFinishing());
        assertEquals(MD5.string2MD5("13800000002" + "654321"), loginInfo().getString("Password", ""));

        // With the server row restored, the change succeeds. The server gets the MD5 of the new
        // password, the device stores the MD5 of phone plus new password, and the screen finishes.
        backend.row("User", "PhoneNo", "13800000002").put("Password", MD5.string2MD5("654321"));
        AccountScreensTest.type(change, R.id.pass3, "654321");
        change.findViewById(R.id.mod_pass_ok).performClick();
        assertEquals(MD5.string2MD5("newer02"), backend.row("User", "PhoneNo", "13800000002").get("Password"));
        assertEquals(MD5.string2MD5("13800000002" + "newer02"), loginInfo().getString("Password", ""));
        assertTrue(change.isFinishing());
    }

    @Test
    public void logOutEmptiesTheCarts_andStartsTheMainScreenAnew() throws Exception {
        logIn();
        // Saves into the app's own xUtils database, so these carts are the ones that logout must
        // clear.
        DbUtils db = LocationApplication.getInstance().getDbUtils();
        db.save(new Shoppingcart("7", "大米", "2", "39.9", "5", false));
        db.save(new ShoppingcartOfFlower("3", "玫瑰", "1", "99", "1", true));
        Setting setting = setting();
        setting.findViewById(R.id.logout).performClick();
        // Both cart tables must be empty. The Status default of true means that a key logout never
        // wrote would fail the next check.
        assertTrue(db.findAll(Shoppingcart.class).isEmpty());
        assertTrue(db.findAll(ShoppingcartOfFlower.class).isEmpty());
        assertFalse(loginInfo().getBoolean("Status", true));
        assertTrue(setting.isFinishing() && main.isFinishing());
        // Logout finishes both Setting and the MainActivity it came from, then starts a new
        // MainActivity.
        assertEquals(MainActivity.class, Screens.follow(setting).getClass());

        // A second logout, now logged out, only shows a toast and leaves the screen open.
        Setting again = setting();
        again.findViewById(R.id.logout).performClick();
        assertEquals("你还未登录！", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void aNewerVersionOpensItsDownloadInTheBrowser_theLatestSaysSo() throws Exception {
        Setting setting = setting();
        setting.findViewById(R.id.setting_layout_updata).performClick();
        // The App row's version at start is not newer than the app's, so the update check only
        // shows a toast.
        assertEquals("您已是最新版本~", ShadowToast.getTextOfLatestToast());

        // Raising the App row's Version to 1.1 makes the same tap offer an update dialog. Its
        // positive button opens ApkUrl in a view intent.
        backend.rows("App").get(0).put("Version", "1.1");
        setting.findViewById(R.id.setting_layout_updata).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the dialog button's pending work before the started intent is read.
        Screens.idle(0);
        Intent browser = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.rows("App").get(0).get("ApkUrl"), browser.getDataString());
    }

    @Test
    public void pushTogglesOffAndOnAgain() throws Exception {
        SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("JPushInterface", Context.MODE_PRIVATE);
        Setting setting = setting();
        setting.findViewById(R.id.JPush_Selection).performClick();
        // The toggle's state is kept under "stopped" in the preferences read above. Each default
        // is the opposite of the expected value, so a key that was never written fails.
        assertTrue(push.getBoolean("stopped", false));
        setting.findViewById(R.id.JPush_Selection).performClick();
        assertFalse(push.getBoolean("stopped", true));
    }

    @Test
    public void aboutNewFeaturesHotlineAndRating() throws Exception {
        Setting setting = setting();
        // Each click's intent is taken off the queue in turn: two activities by class, then the
        // hotline and rating links as data URIs.
        assertEquals(AboutEActivity.class.getName(), opened(setting, R.id.setting_aboutE).getComponent().getClassName());
        assertEquals(NewFunction.class.getName(), opened(setting, R.id.setting_newfunction).getComponent().getClassName());
        assertEquals("tel:4000000000", opened(setting, R.id.setting_call).getDataString());
        assertEquals("market://details?id=com.obnorio.hanetong", opened(setting, R.id.Hao_Ping).getDataString());
    }
}
