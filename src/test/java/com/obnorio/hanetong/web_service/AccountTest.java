/*
 * Calls AccessInterface and AjaxHandler directly, with a Backend started and stopped around each
 * test. The profile test shows that ChangeUserInfo leaves fields passed as empty strings
 * untouched. It also shows the avatar coming back both from getPersonInfo and as raw bytes from
 * the getimg URL. The city test ties the server's city list to the app's province asset and
 * follows one city to its service points. The header test compares the nearby-user count with the
 * backend's own User rows.
 */
package com.obnorio.hanetong.web_service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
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

    @Test
    public void profileChangesPartly_andComesBackWithItsAvatar() throws Exception {
        String phone = "13800000001";
        byte[] avatar = Backend.png("me");
        String img = Base64.encodeToString(avatar, Base64.DEFAULT);
        // Code "1" means success. The nickname contains spaces and an ampersand, which must come
        // back unchanged.
        assertEquals("1", AccessInterface.ChangeUserInfo(phone, "阿明 & 小红", "1", "1991-02-03", img, "", "").get("Code"));
        // The community picker sends the district alone; the rest must stay.
        assertEquals("1", AccessInterface.ChangeUserInfo(phone, "", "", "", "", "3", "").get("Code"));

        // getPersonInfo returns a JSON string; the user is the first element of its data array.
        JSONObject info = new JSONObject(AccessInterface.getPersonInfo(phone)).getJSONArray("data").getJSONObject(0);
        assertEquals("阿明 & 小红", info.getString("Nickname"));
        assertEquals("True", info.getString("Sex"));
        assertEquals("1991-02-03", info.getString("Birthday"));
        // DistrictName follows the new DistrictNo 3, while ServiceName stays the seeded one.
        assertEquals("3", info.getString("DistrictNo"));
        assertEquals("翠湖家园", info.getString("DistrictName"));
        assertEquals("阳光花园服务点", info.getString("ServiceName"));
        // Spaces in the returned Base64 are turned back into plus signs before decoding; the bytes
        // must then equal the uploaded PNG.
        assertArrayEquals(avatar, Base64.decode(info.getString("HeadPortrait").replace(" ", "+"), Base64.DEFAULT));

        // The same avatar is served as raw bytes at a path ending in the phone number.
        InputStream in = new URL("http://203.0.113.10:8006/Validate/getimg/" + phone).openStream();
        assertArrayEquals(avatar, in.readAllBytes());
        in.close();
    }

    @Test
    public void citiesOfTheProvinceList_leadToTheirServicePoints() throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("provice.txt");
        // The asset is decoded as GBK; each city name must appear in it inside double quotes.
        String provinces = new String(in.readAllBytes(), "GBK");
        in.close();
        // GetCity is posted with no body. Its data field is a JSON array held as a string, hence
        // the second parse.
        JSONArray cities = new JSONArray(new JSONObject(new AjaxHandler("http://203.0.113.10:8006/Account/GetCity/", "utf-8")
                .post(null)).getString("data"));
        String shanghai = null;
        for (int i = 0; i < cities.length(); i++) {
            String name = cities.getJSONObject(i).getString("CityName");
            assertTrue(name, provinces.contains("\"" + name + "\""));
            if (name.equals("上海市")) shanghai = cities.getJSONObject(i).getString("CityNo");
        }

        // 上海市's CityNo must lead to exactly two service points, the first being S0001.
        JSONArray points = new JSONArray(AccessInterface.GetServicePointByCityNo(shanghai).get("data"));
        assertEquals(2, points.length());
        assertEquals("S0001", points.getJSONObject(0).getString("ServiceNo"));
        assertEquals("阳光花园服务点", AccessInterface.GetServicePoint("1").get("ServiceName"));
    }

    @Test
    public void homeHeaderCountsTheUsers() throws Exception {
        // Count must equal the number of User rows, and Url comes back as the string "false".
        Map<String, String> nearby = AccessInterface.GetNearbyUserCount2("a1.0");
        assertEquals("1", nearby.get("Code"));
        assertEquals(String.valueOf(backend.rows("User").size()), nearby.get("Count"));
        assertEquals("false", nearby.get("Url"));
    }
}
