/*
 * Stand-in for the outside web APIs the app calls: the weather API (wthrcdn.etouch.cn), in the XML
 * that PullLayout reads. The forecast rows are in the table Weather, keyed by the city key.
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
    }
}
