/*
 * Stand-in for the backend's Friends family (/Friends/...): friendships and friend requests between
 * the users of the table User. A friendship is two rows of the table Friend, one each way
 * (PhoneNo, FphoneNo), which Account's FriendCount counts; a request is a row of FriendRequest
 * (FromUserId, ToUserId, Status 1 pending, 2 accepted, 3 refused).
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Friends {

    static void register(Backend b) {
        // GET ?PhoneNo=&Sign= as the app sends it (also POST phoneno): the user's friends.
        b.on("/Friends/GetFriendList", p -> {
            List<Object> data = new ArrayList<Object>();
            for (Map<String, String> friend : b.where("Friend", "PhoneNo", p.get("phoneno"))) {
                Map<String, Object> item = user(b, friend.get("FphoneNo"));
                item.put("FphoneNo", friend.get("FphoneNo"));
                data.add(item);
            }
            return Backend.ok(data);
        });
        // Code 0: fphoneno is no user; 1: a user, not yet a friend; 2: already a friend.
        b.on("/Friends/GetFriendInfo", p -> {
            String other = p.get("fphoneno");
            if (b.row("User", "PhoneNo", other) == null) return Backend.reply(0, "该用户未注册", null);
            Map<String, Object> data = user(b, other);
            data.put("PhoneNo", other);
            return friends(b, p.get("phoneno"), other) ? Backend.reply(2, "已是好友", data)
                    : Backend.reply(1, "可以添加", data);
        });
        b.on("/Friends/ApplyFriend", p -> {
            String from = p.get("fromuserid"), to = p.get("touserid");
            if (b.row("User", "PhoneNo", from) == null || b.row("User", "PhoneNo", to) == null || from.equals(to)) {
                return Backend.reply(-1, "用户不存在", null);
            }
            if (friends(b, from, to)) return Backend.reply(-2, "已是好友", null);
            // A new request replaces an earlier one of the same two users.
            b.rows("FriendRequest").removeIf(r -> r.get("FromUserId").equals(from) && r.get("ToUserId").equals(to));
            b.insert("FriendRequest", "FromUserId", from, "ToUserId", to, "Status", "1",
                    "VerifyInfo", p.getOrDefault("verifyinfo", ""));
            return Backend.reply(1, "申请已发送", null);
        });
        // The requests the user sent (Type 1) and received (Type 2), newest first.
        b.on("/Friends/GetVerifyInfo", p -> {
            String phone = p.get("phoneno");
            List<Object> data = new ArrayList<Object>();
            List<Map<String, String>> requests = b.rows("FriendRequest");
            for (int i = requests.size() - 1; i >= 0; i--) {
                Map<String, String> r = requests.get(i);
                if (!phone.equals(r.get("FromUserId")) && !phone.equals(r.get("ToUserId"))) continue;
                Map<String, Object> item = Backend.pick(r, "FromUserId", "ToUserId", "Status");
                item.put("Type", phone.equals(r.get("FromUserId")) ? "1" : "2");
                item.put("FromUserInfo", user(b, r.get("FromUserId")));
                item.put("ToUserInfo", user(b, r.get("ToUserId")));
                data.add(item);
            }
            return Backend.ok(data);
        });
        // The pending request from fromuserid to touserid answered: isagree "1" accepts it (both
        // become friends), "0" refuses it.
        b.on("/Friends/IsAddFriend", p -> {
            String from = p.get("fromuserid"), to = p.get("touserid"), agree = p.get("isagree");
            Map<String, String> request = null;
            for (Map<String, String> r : b.where("FriendRequest", "FromUserId", from)) {
                if (r.get("ToUserId").equals(to) && r.get("Status").equals("1")) request = r;
            }
            if (request == null) return Backend.reply(-1, "没有待处理的申请", null);
            if (!"1".equals(agree) && !"0".equals(agree)) return Backend.reply(-2, "参数错误", null);
            request.put("Status", agree.equals("1") ? "2" : "3");
            if (agree.equals("1") && !friends(b, from, to)) {
                b.insert("Friend", "PhoneNo", from, "FphoneNo", to);
                b.insert("Friend", "PhoneNo", to, "FphoneNo", from);
            }
            return Backend.reply(1, agree.equals("1") ? "已同意" : "已拒绝", null);
        });
        // Ends the friendship both ways.
        b.on("/Friends/DelFriend", p -> {
            String from = p.get("fromuserid"), to = p.get("touserid");
            if (!friends(b, from, to)) return Backend.reply(-1, "不是好友", null);
            b.rows("Friend").removeIf(f -> f.get("PhoneNo").equals(from) && f.get("FphoneNo").equals(to)
                    || f.get("PhoneNo").equals(to) && f.get("FphoneNo").equals(from));
            return Backend.reply(1, "已删除", null);
        });
    }

    private static boolean friends(Backend b, String phone, String other) {
        for (Map<String, String> f : b.where("Friend", "PhoneNo", phone)) {
            if (f.get("FphoneNo").equals(other)) return true;
        }
        return false;
    }

    /** What the app shows of a user: Nickname, Sex ("True" for women), the name of the community. */
    private static Map<String, Object> user(Backend b, String phone) {
        Map<String, String> user = b.row("User", "PhoneNo", phone);
        Map<String, String> district = user == null ? null : b.row("District", "DistrictNo", user.get("DistrictNo"));
        Map<String, Object> out = Backend.pick(user == null ? Map.of() : user, "Nickname", "Sex");
        out.put("DistrictName", district == null ? "" : district.get("DistrictName"));
        return out;
    }
}
