/*
 * Stand-in for the outside web APIs the app calls: the weather API (wthrcdn.etouch.cn), in the XML
 * that PullLayout reads, and the Baidu geocoder (api.map.baidu.com/geocoder/v2), which finds the
 * road an address names in the city. The forecast rows are in the table Weather, keyed by the city
 * key; the roads in the table Road (City, Name and the point).
 */
package backend;

import java.net.URLDecoder;
import java.util.Map;

final class Outside {

    static void register(Backend b) {
        b.on("wthrcdn.etouch.cn/WeatherApi", p -> {
            Map<String, String> w = b.row("Weather", "CityKey", p.get("citykey"));
            if (w == null) return "<error>invalid citykey</error>";
            return "<resp><city>" + w.get("City") + "</city><wendu>" + w.get("Wendu") + "</wendu>"
                    + "<environment><quality>" + w.get("Quality") + "</quality></environment>"
                    + "<forecast><weather><high>" + w.get("High") + "</high><low>" + w.get("Low") + "</low>"
                    + "<day><type>" + w.get("Day") + "</type></day><night><type>" + w.get("Night") + "</type></night>"
                    + "</weather></forecast></resp>";
        });
        // The point of the longest road name in the address (the query comes percent-encoded), as
        // JSON or, given a callback, JSONP.
        b.on("api.map.baidu.com/geocoder/v2", p -> {
            String address = URLDecoder.decode(p.getOrDefault("address", ""), "UTF-8");
            String city = URLDecoder.decode(p.getOrDefault("city", ""), "UTF-8");
            Map<String, String> found = null;
            for (Map<String, String> road : b.where("Road", "City", city)) {
                if (address.contains(road.get("Name")) && (found == null || road.get("Name").length() > found.get("Name").length())) {
                    found = road;
                }
            }
            String json = found == null ? "{\"status\":1,\"msg\":\"Internal Service Error:无相关结果\",\"results\":[]}"
                    : "{\"status\":0,\"result\":{\"location\":{\"lng\":" + found.get("Lng") + ",\"lat\":" + found.get("Lat")
                    + "},\"precise\":0,\"confidence\":50,\"level\":\"道路\"}}";
            String callback = p.get("callback");
            return callback == null ? json : callback + "&&" + callback + "(" + json + ")";
        });
    }
}
