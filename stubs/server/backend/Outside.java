/*
 * Stand-in for the outside web APIs the app calls: the weather API (wthrcdn.etouch.cn), in the XML
 * that PullLayout reads, and kuaidi100's tracking page, in the HTML LogisticsInfoActivity scrapes.
 * The forecast rows are in the table Weather, keyed by the city key; the tracking events of the
 * parcels (table Parcel) in the table Track, newest first.
 */
package backend;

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
    }
}
