/*
 * Drives the object from a.a() through its listener and checks both the return values and what the
 * listener records. One test uploads three users and searches twice with different radii. Another
 * checks that calls missing a user id, a place or a radius return false and report nothing. A
 * third checks that a removed listener hears nothing and that a.a() gives a new object after d().
 */
package com.baidu.platform.comapi.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.model.LatLng;
import com.obnorio.hanetong.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The nearby-radar controller, called as a caller of the SDK would. */
@RunWith(RobolectricTestRunner.class)
public class RadarControllerTest {

    /** What the listener was told, in order. */
    private final List<String> heard = new ArrayList<String>();

    /**
     * Each callback becomes one string in heard, so the order and error codes can be checked by
     * comparing the list's text.
     */
    private final c listener = new c() {
        public void a(int error) {
            heard.add("uploaded " + error);
        }

        public void a(String result, int error) {
            heard.add("found " + error + " " + result);
        }

        public void b(int error) {
            heard.add("cleared " + error);
        }
    };

    @After
    public void tearDown() {
        // d() is called after every test. The third test expects a.a() to return a new object
        // after d(), so the tests do not share one.
        a.a().d();
    }

    private static String ids(String result) throws Exception {
        JSONArray contents = new JSONObject(result).getJSONArray("contents");
        StringBuilder ids = new StringBuilder();
        // Joins the user_id of each entry in contents with spaces, e.g. "near far".
        for (int i = 0; i < contents.length(); i++) ids.append(contents.getJSONObject(i).getString("user_id")).append(' ');
        return ids.toString().trim();
    }

    @Test
    public void uploadSearchAndClear() throws Exception {
        a radar = a.a();
        radar.a(listener);
        LatLng me = new LatLng(31.0, 121.0);
        assertTrue(radar.a("me", me, "hello"));
        // 0.001 degrees of latitude is about 111 m and 0.1 degrees about 11 km, which puts near
        // inside a 1000 m search and far outside it.
        assertTrue(radar.a("near", new LatLng(31.001, 121.0), "about 110 m away"));
        assertTrue(radar.a("far", new LatLng(31.1, 121.0), "about 11 km away"));
        Screens.idle(0);
        assertEquals("[uploaded 0, uploaded 0, uploaded 0]", heard.toString());

        heard.clear();
        // The test treats the third argument as the radius in metres. The expected result holds
        // only near, so the searching user is not listed.
        assertTrue(radar.a("me", me, 1000, 0, 10, 0, 0, null));
        Screens.idle(0);
        assertEquals("near", ids(radar.c()));
        assertEquals("[found 0 " + radar.c() + "]", heard.toString());
        assertEquals("about 110 m away", new JSONObject(radar.c()).getJSONArray("contents").getJSONObject(0).getString("comments"));

        heard.clear();
        // After this call the test expects "cleared 0" first. The 20000 m search, which would
        // reach both, is expected to return far alone.
        assertTrue(radar.a("near"));
        assertTrue(radar.a("me", me, 20000, 0, 10, 0, 0, null));
        Screens.idle(0);
        assertEquals("far", ids(radar.c()));
        assertEquals("cleared 0", heard.get(0));
    }

    @Test
    public void callsWithoutAUserOrAPlaceOrARadiusSendNothing() {
        a radar = a.a();
        radar.a(listener);
        assertFalse(radar.a((String) null));
        assertFalse(radar.a(""));
        assertFalse(radar.a("", new LatLng(31, 121), "x"));
        assertFalse(radar.a("me", null, "x"));
        // A radius of 0 is expected to be refused, like a missing user or place.
        assertFalse(radar.a("me", new LatLng(31, 121), 0, 0, 10, 0, 0, null));
        Screens.idle(0);
        assertTrue(heard.isEmpty());
        // With no search made, c() is expected to return null.
        assertNull(radar.c());
    }

    @Test
    public void removedListenersHearNothing_andADestroyedControllerIsBuiltAnew() {
        a radar = a.a();
        // Consecutive a.a() calls are expected to return the same object.
        assertSame(radar, a.a());
        radar.a(listener);
        // After b(), the test expects nothing to be heard for the upload that follows.
        radar.b();
        radar.a("me", new LatLng(31, 121), "x");
        Screens.idle(0);
        assertTrue(heard.isEmpty());

        radar.d();
        a again = a.a();
        assertNotSame(radar, again);
        // The new object needs the listener registered again before the test expects it to report.
        again.a(listener);
        again.a("me", new LatLng(31, 121), "x");
        Screens.idle(0);
        assertEquals("[uploaded 0]", heard.toString());
    }
}
