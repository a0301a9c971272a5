/*
 * Stand-in for the outside web APIs the app calls: the weather API (wthrcdn.etouch.cn), in the XML
 * that PullLayout reads, kuaidi100's tracking page, in the HTML LogisticsInfoActivity scrapes, the
 * Baidu place search (api.map.baidu.com/place/v2/search) and the Baidu geocoder
 * (api.map.baidu.com/geocoder/v2), which finds the road an address names in the city. The forecast
 * rows are in the table Weather, keyed by the city key; the tracking events of the parcels (table
 * Parcel) in the table Track, newest first; the places in the table Place, each with its Category
 * (美食, 购物, 生活娱乐, 服务, 其他), Tag (早点, 超市...), coordinates and rating; the roads in the
 * table Road (City, Name and the point).
 */
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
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
        // The events of the parcel with the number postid, when id is its company's code.
        b.on("wap.kuaidi100.com/wap_result.jsp", p -> {
            Map<String, String> parcel = b.row("Parcel", "ExpressNo", p.get("postid"));
            StringBuilder html = new StringBuilder("<html><body><form><p><strong>单号 " + p.get("postid") + "</strong></p>");
            if (parcel != null && parcel.get("CourierCode").equals(p.get("id"))) {
                for (Map<String, String> t : b.where("Track", "ExpressNo", p.get("postid"))) {
                    html.append("<p>&middot;").append(t.get("Time")).append("<br />").append(t.get("Info")).append("</p>");
                }
            } else {
                html.append("<p>查询无结果，请检查单号和快递公司是否正确</p>");
            }
            return html.append("</form></body></html>").toString();
        });

        // The places within radius metres of location, whose category, tag or name the query names
        // ("全部美食": all of 美食), nearest first or as the filter sorts them, page_size a page.
        b.on("api.map.baidu.com/place/v2/search", p -> {
            String query = decode(p.get("query")).trim().replaceFirst("^全部", "");
            String[] at = decode(p.get("location")).split(",");
            double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
            double radius = Double.parseDouble(p.getOrDefault("radius", "1000"));
            Map<String, String> filter = new LinkedHashMap<String, String>();
            for (String f : decode(p.getOrDefault("filter", "")).split("\\|")) {
                if (f.contains(":")) filter.put(f.substring(0, f.indexOf(':')), f.substring(f.indexOf(':') + 1));
            }
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, String> place : b.rows("Place")) {
                double lat2 = Double.parseDouble(place.get("Lat")), lng2 = Double.parseDouble(place.get("Lng"));
                long distance = Math.round(metres(lat, lng, lat2, lng2));
                if (query.isEmpty() || distance > radius || !(place.get("Category").equals(query)
                        || place.get("Tag").equals(query) || place.get("Name").contains(query))) continue;
                Map<String, Object> detail = new LinkedHashMap<String, Object>();
                detail.put("distance", distance);
                detail.put("overall_rating", place.get("Rating"));
                Map<String, Object> location = new LinkedHashMap<String, Object>();
                location.put("lat", lat2);
                location.put("lng", lng2);
                Map<String, Object> result = new LinkedHashMap<String, Object>();
                result.put("name", place.get("Name"));
                result.put("location", location);
                result.put("address", place.get("Address"));
                if (!place.get("Telephone").isEmpty()) result.put("telephone", place.get("Telephone"));
                result.put("detail_info", detail);
                found.add(result);
            }
            String sort = filter.getOrDefault("sort_name", "distance");
            Comparator<Map<String, Object>> by = Comparator.comparingDouble(r -> Double.parseDouble(
                    String.valueOf(((Map<?, ?>) r.get("detail_info")).get(sort.equals("overall_rating") ? sort : "distance"))));
            found.sort("0".equals(filter.get("sort_rule")) ? by.reversed() : by);
            int size = Integer.parseInt(p.getOrDefault("page_size", "10"));
            int from = Math.min(found.size(), size * Integer.parseInt(p.getOrDefault("page_num", "0")));
            Map<String, Object> all = new LinkedHashMap<String, Object>();
            all.put("status", 0);
            all.put("message", "ok");
            all.put("total", found.size());
            all.put("results", found.subList(from, Math.min(found.size(), from + size)));
            return Backend.json(all);
        });
        // The point of the longest road name in the address (the query comes percent-encoded), as
        // JSON or, given a callback, JSONP.
        b.on("api.map.baidu.com/geocoder/v2", p -> {
            String address = decode(p.get("address"));
            String city = decode(p.get("city"));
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

    /** A query value as a server reads it: percent-escapes decoded (UTF-8). */
    private static String decode(String value) {
        return value == null ? "" : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /** The great-circle distance in metres between two points given in degrees. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
