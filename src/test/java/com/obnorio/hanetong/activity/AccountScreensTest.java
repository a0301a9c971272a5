/*
 * Drives the account screens end to end against a Backend started before each test and stopped
 * after it: logging in from the Mine tab, registering with a city and community picked, completing
 * the profile with a gallery photo, and resetting a password. Screens are reached by tapping views
 * and then following the activity each tap starts with Screens.follow, or by building the next
 * activity from the started intent when the test must pause and resume it. Every test checks both
 * sides: the toasts and fields the app shows, the LoginInfo preferences it writes, and the backend
 * rows read with backend.row. The helpers type, text, tap and pick are not private, so other
 * classes in the package can call them.
 */
package com.obnorio.hanetong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.Screens;
import com.obnorio.hanetong.main.MainActivity;
import com.obnorio.hanetong.model.SortModel;
import com.obnorio.hanetong.web_service.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

/** Logging in, registering (with the community picked), completing the profile, resetting a forgotten password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountScreensTest {

    /**
     * Started before and stopped after each test; tests read its rows to check what the app sent.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Sets the text directly rather than sending key events; the cast throws ClassCastException if
     * the id is not an EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Works for any TextView, so it also reads EditText fields the app clears after a failed
     * attempt.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the control that shows the text (a layout's onClick button has no id). */
    static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the given
        // text, ignoring case, so labels that only contain it are candidates too.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // Only a view with a click listener is tapped, which skips a plain label showing the
            // same text; the first such view in the found order wins.
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing to tap: " + text);
    }

    /** Taps the row of the list that shows the text. */
    static void pick(Activity activity, int listId, String text) {
        ListView list = (ListView) activity.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Rows are compared by their whole shown string: SortModel items by getComName,
            // anything else by toString.
            if ((item instanceof SortModel ? ((SortModel) item).getComName() : item.toString()).equals(text)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static SharedPreferences loginInfo() {
        // The same preferences file Screens.logIn writes; the app keeps its login state here under
        // Status, PhoneNo, Password and Token.
        return RuntimeEnvironment.getApplication().getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE);
    }

    /** The login screen, as the Mine tab's header opens it when logged out. */
    private static LoginActivity login() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh MainActivity with no one logged in; idling 100 ms after switching tabs lets the
        // tasks the switch posts run before the header is tapped.
        main.findViewById(R.id.main_tab_mine).performClick();
        Screens.idle(100);
        main.findViewById(R.id.header).performClick();
        return (LoginActivity) Screens.follow(main);
    }

    /** The code the text message brings. */
    private String texted(String phone) {
        // Reads the code from the backend's ValidateCode row for that phone; if no code was
        // requested for the number, row gives null and get throws NullPointerException.
        return backend.row("ValidateCode", "PhoneNo", phone).get("Code");
    }

    @Test
    public void logInFromTheMineTab_wrongPasswordClearsTheForm() throws Exception {
        LoginActivity login = login();
        type(login, R.id.PhoneNo_EditTxt, "13800000001");
        type(login, R.id.Password, "1234567");
        tap(login, "登录");
        // waitFor idles and polls up to 600 times with 50 ms sleeps, since the login result
        // arrives asynchronously rather than within the click.
        assertTrue(Screens.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // Joining both fields checks in one assertion that the failed attempt emptied both; a
        // leftover phone would make it read 13800000001 and fail.
        assertEquals("", text(login, R.id.PhoneNo_EditTxt) + text(login, R.id.Password));
        assertFalse(loginInfo().getBoolean("Status", false));

        type(login, R.id.PhoneNo_EditTxt, "13800000001");
        type(login, R.id.Password, "123456");
        tap(login, "登录");
        // A successful login finishes the login screen, so isFinishing is polled the same way as
        // the toast was.
        assertTrue(Screens.waitFor(login::isFinishing));
        assertTrue(loginInfo().getBoolean("Status", false));
        assertEquals("13800000001", loginInfo().getString("PhoneNo", ""));
        // LoginInfo keeps the MD5 of phone and password joined, unlike the server's User row,
        // which the register test shows holds the MD5 of the password alone.
        assertEquals(MD5.string2MD5("13800000001" + "123456"), loginInfo().getString("Password", ""));
        assertTrue(loginInfo().getString("Token", "").length() > 0);
        assertEquals("31", backend.row("User", "PhoneNo", "13800000001").get("UserLatitude"));
    }

    @Test
    public void registerWithTheTextedCode_inTheCommunityPickedByCity() throws Exception {
        LoginActivity login = login();
        login.findViewById(R.id.register_btn).performClick();
        // Built from the started intent with a kept controller instead of through Screens.follow,
        // so the test can pause and resume the register screen around the pickers.
        ActivityController<RegisterActivity> controller =
                Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        RegisterActivity register = controller.get();
        register.findViewById(R.id.user_protocol).performClick();
        Activity agreement = Screens.follow(register);
        assertEquals(RegisterDisclaimerActivity.class, agreement.getClass());
        tap(agreement, "返回");
        assertTrue(agreement.isFinishing());

        register.findViewById(R.id.estate_name).performClick();
        // Pausing the register screen matches it being covered by the city picker; it is resumed
        // only after the community comes back.
        controller.pause();
        Activity cities = Screens.follow(register);
        // A city without communities: its list says so and closes.
        pick(cities, R.id.xiaoqu_listview, "深圳市");
        Activity none = Screens.follow(cities);
        assertTrue(none.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        // Takes the for-result request the empty city made off the queue, so the next
        // getNextStartedActivityForResult returns the one made for 上海市.
        shadowOf(cities).getNextStartedActivityForResult();
        pick(cities, R.id.xiaoqu_listview, "上海市");
        Activity communities = Screens.follow(cities);
        pick(communities, R.id.listView1, "滨江苑");
        assertTrue(communities.isFinishing());
        // The result the community screen set is handed to the city screen by hand, as the system
        // would on its finish; the city screen is then expected to finish as well.
        shadowOf(cities).receiveResult(shadowOf(cities).getNextStartedActivityForResult().intent,
                shadowOf(communities).getResultCode(), shadowOf(communities).getResultIntent());
        assertTrue(cities.isFinishing());
        // No result is handed to the register screen itself, so this checks that it shows the
        // picked community once resumed and the main looper has run.
        controller.resume();
        Screens.idle(0);
        assertEquals("滨江苑", text(register, R.id.estate_name));

        type(register, R.id.Phone_EditTxt, "13900000005");
        register.findViewById(R.id.get_identify_code).performClick();
        String code = texted("13900000005");
        // The wrong code is chosen to differ from the texted one for sure: 000000, unless the
        // texted code is itself 000000, then 111111.
        type(register, R.id.identify_code_editTxt, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.Password_EditTxt, "abc123");
        type(register, R.id.SecondPassword_EditTxt, "abc123");
        tap(register, "下一步");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(register, R.id.identify_code_editTxt));
        // A wrong code clears only the code field and creates no User row for the number.
        assertNull(backend.row("User", "PhoneNo", "13900000005"));

        type(register, R.id.identify_code_editTxt, code);
        tap(register, "下一步");
        // The row is read right after the tap without waiting, so this expects the registration to
        // reach the backend during the click itself.
        Map<String, String> user = backend.row("User", "PhoneNo", "13900000005");
        assertEquals(MD5.string2MD5("abc123"), user.get("Password"));
        assertEquals("2", user.get("DistrictNo"));
        assertEquals("滨江苑", loginInfo().getString("VillageName", ""));
        assertEquals(MD5.string2MD5("13900000005" + "abc123"), loginInfo().getString("Password", ""));
        // The next screen gets the phone as a PhoneNo extra; the profile test builds an intent of
        // that shape by hand.
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(RegisterNextActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000005", next.getStringExtra("PhoneNo"));
    }

    @Test
    public void completeTheProfileWithAPhotoFromTheGallery_thenTheMainScreen() throws Exception {
        // Carries the PhoneNo and password extras RegisterNextActivity is opened with.
        Intent fromRegister = new Intent(RuntimeEnvironment.getApplication(), RegisterNextActivity.class)
                .putExtra("PhoneNo", "13800000002").putExtra("password", "654321");
        RegisterNextActivity profile = Robolectric.buildActivity(RegisterNextActivity.class, fromRegister).setup().get();
        type(profile, R.id.name_person, "小红帽");
        profile.findViewById(R.id.sex_female).performClick();
        profile.findViewById(R.id.shengri).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 6 is July and the chosen date is 1992-07-09,
        // as the Birthday row checks below; idling after the positive button lets the date reach
        // the screen.
        date.updateDate(1992, 6, 9);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Screens.idle(0);
        profile.findViewById(R.id.re_next_ok).performClick();
        // Without a photo the form refuses to submit.
        assertEquals("请先选择头像", ShadowToast.getTextOfLatestToast());

        // The gallery's pick, then its crop, hand back a 100x100 photo that the header shows.
        profile.findViewById(R.id.header).performClick();
        // Item 1 of the photo dialog is expected to be the gallery, as the ACTION_PICK check on
        // the next request shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ImageView header = (ImageView) profile.findViewById(R.id.header);
        // Pixel 50,50 is the centre of the 100x100 photo, read from the header drawable's bitmap.
        assertEquals(Color.RED, ((BitmapDrawable) header.getDrawable()).getBitmap().getPixel(50, 50));
        profile.findViewById(R.id.re_next_ok).performClick();

        Map<String, String> user = backend.row("User", "PhoneNo", "13800000002");
        assertEquals("小红帽", user.get("Nickname"));
        // Choosing female is stored as the text True.
        assertEquals("True", user.get("Sex"));
        assertEquals("1992-07-09", user.get("Birthday"));
        // The head portrait travels as Base64 of an encoded image; the centre colour is checked
        // with a tolerance rather than exact equality, so small colour changes from re-encoding
        // still pass.
        byte[] sent = Base64.decode(user.get("HeadPortrait"), Base64.DEFAULT);
        Bitmap avatar = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(100, avatar.getWidth());
        assertTrue(Color.red(avatar.getPixel(50, 50)) > 200 && Color.green(avatar.getPixel(50, 50)) < 50);
        assertTrue(profile.isFinishing());
        assertEquals(MainActivity.class, Screens.follow(profile).getClass());
    }

    @Test
    public void resetAForgottenPasswordWithTheTextedCode_thenLoggedIn() throws Exception {
        LoginActivity login = login();
        login.findViewById(R.id.forgetPwd_btn).performClick();
        ForgetPwdActivity forget = (ForgetPwdActivity) Screens.follow(login);
        type(forget, R.id.pwd_phone, "13800000001");
        forget.findViewById(R.id.pwd_get_yan).performClick();
        String code = texted("13800000001");
        type(forget, R.id.pwd_yan, code.equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.next_btn).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(forget, R.id.pwd_yan));
        // A wrong code clears the code field and starts no screen.
        assertNull(shadowOf(forget).getNextStartedActivity());

        type(forget, R.id.pwd_yan, code);
        forget.findViewById(R.id.next_btn).performClick();
        ModifyPwdActivity modify = (ModifyPwdActivity) Screens.follow(forget);
        type(modify, R.id.pass1, "fresh01");
        type(modify, R.id.pass2, "fresh01");
        modify.findViewById(R.id.mod_pass_ok).performClick();
        // Both stored forms change: the server holds the MD5 of the new password alone, LoginInfo
        // the MD5 of phone plus password, and all three screens are finishing.
        assertEquals(MD5.string2MD5("fresh01"), backend.row("User", "PhoneNo", "13800000001").get("Password"));
        assertTrue(loginInfo().getBoolean("Status", false));
        assertEquals(MD5.string2MD5("13800000001" + "fresh01"), loginInfo().getString("Password", ""));
        assertTrue(modify.isFinishing() && forget.isFinishing() && login.isFinishing());
    }

    @Test
    public void forgetPwd_a17NumberGoesOnWithItsCode_aFailedCodeRequestCanBeMadeAgain() throws Exception {
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        // A number starting with 17 is accepted and its texted code leads on to ModifyPwdActivity.
        type(forget, R.id.pwd_phone, "17012345678");
        forget.findViewById(R.id.pwd_get_yan).performClick();
        type(forget, R.id.pwd_yan, texted("17012345678"));
        forget.findViewById(R.id.next_btn).performClick();
        assertEquals(ModifyPwdActivity.class, Screens.follow(forget).getClass());

        // Idles a full minute so whatever the first code request scheduled on the main looper
        // within that time has run before the button is tapped again.
        Screens.idle(60000);
        // The code endpoint now answers with an empty body; the app is expected to show the
        // network-failure toast and keep the button visible for another try.
        backend.on("/Account/GetValidateCode", p -> "");
        forget.findViewById(R.id.pwd_get_yan).performClick();
        assertEquals("网络异常,请求数据失败!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, forget.findViewById(R.id.pwd_get_yan).getVisibility());
    }
}
