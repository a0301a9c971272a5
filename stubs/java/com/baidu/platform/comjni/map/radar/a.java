/*
 * Stand-in for the Baidu radar's native bridge com.baidu.platform.comjni.map.radar.a (the radar is
 * Baidu's server: served by no registry here). It keeps the uploaded positions (user_id, locx =
 * longitude, locy = latitude, comments, upload time) as the server would, for every instance of
 * this process, and answers a nearby search from them. Each call's end is posted through the
 * engine under key 30000, with arg1 = 30001 (upload), 30002 (search) or 30003 (clear) and
 * arg2 = 0; the last search's result string is then read with a(30002).
 * The result string is JSON: {"status":0,"total":n,"pagenum":p,"count":c,"contents":[{"user_id",
 * "locx","locy","comments","distance" (metres, rounded),"time" (upload, seconds)}...]}; users within
 * the radius (metres) of the searcher's point, the searcher left out, optionally those uploaded
 * within time_interval "from,to" (seconds), sorted by sortby (0 distance, 1 time) in sortrule
 * order (0 ascending, 1 descending), then paged (pagenum from 0, count per page).
 */
package com.baidu.platform.comjni.map.radar;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class a {

    public static final int MSG_KEY = 30000;
    public static final int UPLOAD_DONE = 30001;
    public static final int SEARCH_RESULT = 30002;
    public static final int CLEAR_DONE = 30003;

    private static final Map<String, Info> SERVER = new LinkedHashMap<String, Info>();
    private static final AtomicLong HANDLES = new AtomicLong();

    private long handle;
    private String searchResult;

    private static class Info {
        String userId;
        double locx;
        double locy;
        String comments;
        long time;
        double distance;
    }

    /** Creates the native object: its handle, never 0. */
    public long a() {
        handle = HANDLES.incrementAndGet();
        return handle;
    }

    /** Releases the native object. */
    public void b() {
        handle = 0;
        searchResult = null;
    }

    /** Uploads the user's position and comments. */
    public boolean a(Bundle bundle) {
        String userId = bundle.getString("user_id");
        if (handle == 0 || userId == null || userId.length() == 0) {
            return false;
        }
        Info info = new Info();
        info.userId = userId;
        info.locx = bundle.getDouble("locx");
        info.locy = bundle.getDouble("locy");
        info.comments = bundle.getString("comments");
        info.time = System.currentTimeMillis() / 1000;
        synchronized (SERVER) {
            SERVER.put(userId, info);
        }
        com.baidu.platform.comjni.engine.a.post(MSG_KEY, UPLOAD_DONE, 0);
        return true;
    }

    /** Clears the user's uploaded position. */
    public boolean b(Bundle bundle) {
        String userId = bundle.getString("user_id");
        if (handle == 0 || userId == null) {
            return false;
        }
        synchronized (SERVER) {
            SERVER.remove(userId);
        }
        com.baidu.platform.comjni.engine.a.post(MSG_KEY, CLEAR_DONE, 0);
        return true;
    }

    /** Searches the users near the point; the result is read with a(30002) once posted. */
    public boolean c(Bundle bundle) {
        if (handle == 0) {
            return false;
        }
        String userId = bundle.getString("user_id");
        double locx = bundle.getDouble("locx");
        double locy = bundle.getDouble("locy");
        int radius = bundle.getInt("radius");
        int pagenum = Math.max(0, bundle.getInt("pagenum"));
        int count = bundle.getInt("count") > 0 ? bundle.getInt("count") : 10;
        long from = Long.MIN_VALUE, to = Long.MAX_VALUE;
        String interval = bundle.getString("time_interval");
        if (interval != null && interval.contains(",")) {
            try {
                from = Long.parseLong(interval.substring(0, interval.indexOf(',')).trim());
                to = Long.parseLong(interval.substring(interval.indexOf(',') + 1).trim());
            } catch (NumberFormatException e) {
                return false;
            }
        }
        List<Info> found = new ArrayList<Info>();
        synchronized (SERVER) {
            for (Info info : SERVER.values()) {
                double distance = distance(locy, locx, info.locy, info.locx);
                if (!info.userId.equals(userId) && distance <= radius && info.time >= from && info.time <= to) {
                    Info copy = new Info();
                    copy.userId = info.userId;
                    copy.locx = info.locx;
                    copy.locy = info.locy;
                    copy.comments = info.comments;
                    copy.time = info.time;
                    copy.distance = distance;
                    found.add(copy);
                }
            }
        }
        Comparator<Info> order = bundle.getInt("sortby") == 1
                ? Comparator.comparingLong((Info i) -> i.time) : Comparator.comparingDouble((Info i) -> i.distance);
        found.sort(bundle.getInt("sortrule") == 1 ? order.reversed() : order);
        try {
            JSONArray contents = new JSONArray();
            for (int i = pagenum * count; i < found.size() && i < (pagenum + 1) * count; i++) {
                Info info = found.get(i);
                contents.put(new JSONObject().put("user_id", info.userId).put("locx", info.locx).put("locy", info.locy)
                        .put("comments", info.comments == null ? "" : info.comments)
                        .put("distance", Math.round(info.distance)).put("time", info.time));
            }
            searchResult = new JSONObject().put("status", 0).put("total", found.size()).put("pagenum", pagenum)
                    .put("count", count).put("contents", contents).toString();
        } catch (JSONException e) {
            return false;
        }
        com.baidu.platform.comjni.engine.a.post(MSG_KEY, SEARCH_RESULT, 0);
        return true;
    }

    /** The string kept under the key: 30002, the last search's result. */
    public String a(int key) {
        return key == SEARCH_RESULT ? searchResult : null;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
