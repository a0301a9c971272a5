/*
 * Stand-in for the backend's AssetsManage family (/AssetsManage/...): the daily sign-in and the
 * points it brings, the prize draw, the prizes won and their delivery address, and the two pages
 * (my vouchers, my points) the app shows in its browser. Sign-ins live in the table SignIn
 * (PhoneNo, Date), the prizes that can be drawn in Gift, the prizes won in UserGift (Status 0 to
 * claim, 1 claimed, 2 expired). A user has DRAWS draws a day.
 */
package backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AssetsManage {

    static final int DRAWS = 3, SIGN_IN_POINTS = 5;
    private static final SecureRandom random = new SecureRandom();

    static void register(Backend b) {
        // issearch 1 asks whether the user signed in today (0 yes, -1 not yet); 0 signs in (1, or 0 if already).
        b.on("/AssetsManage/UserSignIn", p -> {
            Map<String, String> user = b.row("User", "PhoneNo", p.get("phoneno"));
            if (user == null) return Backend.reply(-2, "请先登录", "");
            String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
            for (Map<String, String> s : b.where("SignIn", "PhoneNo", user.get("PhoneNo"))) {
                if (s.get("Date").equals(today)) return Backend.reply(0, "今天已经签到过了", user.get("Integration"));
            }
            if ("1".equals(p.get("issearch"))) return Backend.reply(-1, "今天还没有签到", user.get("Integration"));
            b.insert("SignIn", "PhoneNo", user.get("PhoneNo"), "Date", today);
            user.put("Integration", String.valueOf(Integer.parseInt(user.get("Integration")) + SIGN_IN_POINTS));
            return Backend.reply(1, "签到成功", user.get("Integration"));
        });
        // One draw: a prize from Gift, kept as the user's UserGift to claim; count is the draws left before it.
        b.on("/AssetsManage/Sweepstakes", p -> {
            String phone = p.get("phoneno");
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("giftInfo", null);
            data.put("count", 0);
            if (b.row("User", "PhoneNo", phone) == null) return Backend.reply(-1, "请先登录", data);
            String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
            int left = DRAWS;
            for (Map<String, String> g : b.where("UserGift", "PhoneNo", phone)) {
                if (g.get("GiftGetTime").startsWith(now.substring(0, 11))) left--;
            }
            if (left <= 0) return Backend.reply(0, "今天的抽奖次数已用完", data);
            List<Map<String, String>> gifts = b.rows("Gift");
            Map<String, String> gift = gifts.get(random.nextInt(gifts.size()));
            String id = b.nextId("UserGift", "UGid");
            b.insert("UserGift", "UGid", id, "GiftId", gift.get("GiftId"), "PhoneNo", phone, "ExpressPhone", "",
                    "ExpressAddress", "", "GiftGetTime", now, "Status", "0", "GiftNo", "G" + now.substring(0, 10).replace("/", "") + id,
                    "GiftName", gift.get("GiftName"), "GiftUrl", gift.get("GiftUrl"));
            Map<String, Object> info = Backend.pick(gift, "GiftId", "GiftUrl", "GiftType", "GiftName");
            info.put("GiftId", Integer.valueOf(gift.get("GiftId")));
            info.put("GiftType", Integer.valueOf(gift.get("GiftType")));
            data.put("giftInfo", info);
            data.put("count", left);
            return Backend.reply(1, "恭喜您抽中" + gift.get("GiftName"), data);
        });
        b.on("/AssetsManage/GetUserGift", p -> {
            List<Object> data = new ArrayList<Object>();
            for (Map<String, String> g : b.where("UserGift", "PhoneNo", p.get("phoneno"))) {
                Map<String, Object> item = Backend.pick(g, "UGid", "GiftId", "PhoneNo", "ExpressPhone", "ExpressAddress",
                        "GiftGetTime", "Status", "GiftNo", "GiftName", "GiftUrl");
                item.put("Status", Integer.valueOf(g.get("Status")));
                data.add(item);
            }
            return Backend.ok(data);
        });
        // Claims a prize of the user's that is still to claim: it goes to the phone and address given.
        b.on("/AssetsManage/FillAddress", p -> {
            for (Map<String, String> g : b.where("UserGift", "GiftNo", p.get("giftno"))) {
                if (!g.get("PhoneNo").equals(p.get("phoneno"))) continue;
                if (!g.get("Status").equals("0")) return Backend.reply(-2, "该奖品已领取或已过期", null);
                g.put("ExpressPhone", p.get("expressphone"));
                g.put("ExpressAddress", p.get("expressaddress"));
                g.put("Status", "1");
                return Backend.reply(1, "领取成功", null);
            }
            return Backend.reply(-1, "没有这个奖品", null);
        });
        b.on("/AssetsManage/Voucher", p -> page("我的抵用券", "<p>暂无可用的抵用券</p>"));
        b.on("/AssetsManage/Integration", p -> page("我的积分", "<p>当前积分：" + p.getOrDefault("integration", "0")
                + "</p><p>每日签到可得" + SIGN_IN_POINTS + "积分</p>"));
    }

    /** A plain mobile page of the given title and body. */
    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }
}
