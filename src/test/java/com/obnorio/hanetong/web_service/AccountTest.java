package com.obnorio.hanetong.web_service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;
import android.widget.EditText;

import backend.Backend;

import com.obnorio.hanetong.R;
import com.obnorio.hanetong.activity.ChangePwdActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** The Account and Validate families, as the app calls them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Asks for a code for the phone and reads it as the text message brings it. */
    private String textedCode(String phone) {
        assertEquals("1", AccessInterface.GetValidateCode(phone).get("Code"));
        return backend.row("ValidateCode", "PhoneNo", phone).get("Code");
    }

    /** Posts as the screens that call AjaxHandler themselves do: lower-case keys and a sign (not checked). */
    private static JSONObject post(String path, String... keyValues) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        map.put("sign", RSA.encrypt(map.toString()));
        return new JSONObject(new AjaxHandler("http://203.0.113.10:8006" + path, "utf-8").post(map));
    }

    @Test
    public void registerWithTheTextedCode_thenLogIn_wrongPasswordRefused() throws Exception {
        String phone = "13900000009";
        String code = textedCode(phone);
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertTrue(Integer.valueOf(AccessInterface.Register(phone, "secret1", "2", wrong).get("Code")) <= 0);
        assertNull(backend.row("User", "PhoneNo", phone));

        assertEquals("1", AccessInterface.Register(phone, "secret1", "2", code).get("Code"));
        Map<String, String> user = backend.row("User", "PhoneNo", phone);
        assertEquals(MD5.string2MD5("secret1"), user.get("Password"));
        assertEquals("2", user.get("DistrictNo"));
        assertTrue(Integer.valueOf(AccessInterface.Register(phone, "other12", "1", code).get("Code")) <= 0);

        // LoginActivity: the chat token first, read as it reads it, then the login itself.
        String token = AccessInterface.GetRongYToken(phone).replace("\\", "").replace("}\"", "}").replace("\"{", "{");
        assertTrue(new JSONObject(token).getJSONObject("data").getString("token").length() > 0);
        Map<String, String> login = AccessInterface.Login(phone, "secret1", "reg-1", "121.5", "31.2");
        assertEquals("1", login.get("Code"));
        assertEquals("reg-1", user.get("RegisterId"));
        assertEquals("31.2", user.get("UserLatitude"));
        assertTrue(Integer.valueOf(AccessInterface.Login(phone, "secret2", "", "121", "31").get("Code")) <= 0);
    }

    @Test
    public void forgottenPasswordIsResetWithTheCode_thenChangedOnItsScreen() throws Exception {
        String phone = "13800000001";
        String code = textedCode(phone);
        assertEquals("1", AccessInterface.ValidateVC(phone, code).get("Code"));
        JSONObject reset = post("/Account/UserForgetPwd/", "phoneno", phone,
                "newpassword", MD5.string2MD5("fresh01"), "validatecode", code);
        assertEquals("1", reset.getJSONObject("code").getString("Code"));
        assertEquals("1", AccessInterface.Login(phone, "fresh01", "", "121", "31").get("Code"));

        RuntimeEnvironment.getApplication().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).edit()
                .putString("PhoneNo", phone).putString("Password", "fresh01").commit();
        ChangePwdActivity screen = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.pass3)).setText("fresh01");
        ((EditText) screen.findViewById(R.id.pass1)).setText("newer02");
        ((EditText) screen.findViewById(R.id.pass2)).setText("newer02");
        screen.findViewById(R.id.mod_pass_ok).performClick();
        assertEquals(MD5.string2MD5("newer02"), backend.row("User", "PhoneNo", phone).get("Password"));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileChangesPartly_andComesBackWithItsAvatar() throws Exception {
        String phone = "13800000001";
        byte[] avatar = Backend.png("me");
        String img = Base64.encodeToString(avatar, Base64.DEFAULT);
        assertEquals("1", AccessInterface.ChangeUserInfo(phone, "阿明", "1", "1991-02-03", img, "", "").get("Code"));
        // The community picker sends the district alone; the rest must stay.
        assertEquals("1", AccessInterface.ChangeUserInfo(phone, "", "", "", "", "3", "").get("Code"));

        JSONObject info = new JSONObject(AccessInterface.getPersonInfo(phone)).getJSONArray("data").getJSONObject(0);
        assertEquals("阿明", info.getString("Nickname"));
        assertEquals("True", info.getString("Sex"));
        assertEquals("1991-02-03", info.getString("Birthday"));
        assertEquals("3", info.getString("DistrictNo"));
        assertEquals("翠湖家园", info.getString("DistrictName"));
        assertEquals("阳光花园服务点", info.getString("ServiceName"));
        assertArrayEquals(avatar, Base64.decode(info.getString("HeadPortrait").replace(" ", "+"), Base64.DEFAULT));

        InputStream in = new URL("http://203.0.113.10:8006/Validate/getimg/" + phone).openStream();
        assertArrayEquals(avatar, in.readAllBytes());
        in.close();
    }

    @Test
    public void citiesOfTheProvinceList_leadToTheirDistrictsAndServicePoints() throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("provice.txt");
        String provinces = new String(in.readAllBytes(), "GBK");
        in.close();
        JSONArray cities = new JSONArray(new JSONObject(new AjaxHandler("http://203.0.113.10:8006/Account/GetCity/", "utf-8")
                .post(null)).getString("data"));
        String shanghai = null;
        for (int i = 0; i < cities.length(); i++) {
            String name = cities.getJSONObject(i).getString("CityName");
            assertTrue(name, provinces.contains("\"" + name + "\""));
            if (name.equals("上海市")) shanghai = cities.getJSONObject(i).getString("CityNo");
        }

        JSONArray districts = new JSONArray(post("/Account/GetDistrict/", "cityno", shanghai).getString("data"));
        assertEquals("阳光花园", districts.getJSONObject(0).getString("DistrictName"));
        assertEquals("1", districts.getJSONObject(0).getString("DistrictNo"));
        assertEquals("", post("/Account/GetDistrict/", "cityno", "8").getString("data"));

        JSONArray points = new JSONArray(AccessInterface.GetServicePointByCityNo(shanghai).get("data"));
        assertEquals(2, points.length());
        assertEquals("S0001", points.getJSONObject(0).getString("ServiceNo"));
        assertEquals("阳光花园服务点", AccessInterface.GetServicePoint("1").get("ServiceName"));
    }

    @Test
    public void homeHeaderCountsTheUsers_andTheVersionCheckOffersOnlyANewerApp() throws Exception {
        Map<String, String> nearby = AccessInterface.GetNearbyUserCount2("a1.0");
        assertEquals("1", nearby.get("Code"));
        assertEquals(String.valueOf(backend.rows("User").size()), nearby.get("Count"));
        assertEquals("false", nearby.get("Url"));

        assertEquals("null", new JSONObject(AccessInterface.VersionUpdate("1.0", "0")).getString("data"));
        assertTrue(new JSONObject(AccessInterface.VersionUpdate("0.9", "0")).getString("data").endsWith(".apk"));
    }
}
