/*
 * Stand-in for the backend's Account family (/Account/...: codes, register, login, passwords, the
 * profile, cities, districts and service points) and Validate family (/Validate/...: avatars, the
 * chat token). Accounts live in the table User, keyed by PhoneNo, with the MD5 password as sent.
 */
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Account {

    private static final SecureRandom random = new SecureRandom();

    static void register(Backend b) {
        b.on("/Account/GetValidateCode", p -> {
            String phone = p.get("phoneno");
            b.rows("ValidateCode").removeAll(b.where("ValidateCode", "PhoneNo", phone));
            String code = String.format("%06d", random.nextInt(1000000));
            b.insert("ValidateCode", "PhoneNo", phone, "Code", code,
                    "Expires", String.valueOf(System.currentTimeMillis() + 10 * 60 * 1000));
            System.out.println("[backend] text message to " + phone + ": 验证码 " + code);
            return Backend.reply(1, "验证码已发送", null);
        });
        b.on("/Account/ValidateVC", p -> codeHolds(b, p)
                ? Backend.reply(1, "验证成功", null) : Backend.reply(-1, "验证码错误", null));
        b.on("/Account/Register", p -> {
            String phone = p.get("phoneno");
            if (b.row("User", "PhoneNo", phone) != null) return Backend.reply(-1, "该手机号已注册", null);
            if (!codeHolds(b, p)) return Backend.reply(-2, "验证码错误", null);
            b.rows("ValidateCode").removeAll(b.where("ValidateCode", "PhoneNo", phone));
            b.insert("User", "PhoneNo", phone, "Password", p.get("password"), "DistrictNo", p.get("districtno"),
                    "ServiceNo", "", "Nickname", "", "Sex", "False", "Birthday", "", "HeadPortrait", "", "Integration", "0");
            return Backend.reply(1, "注册成功", null);
        });
        b.on("/Account/Login", p -> {
            Map<String, String> user = b.row("User", "PhoneNo", p.get("phoneno"));
            if (user == null) return Backend.reply(-1, "该手机号未注册", null);
            if (!user.get("Password").equalsIgnoreCase(p.get("password"))) return Backend.reply(-2, "密码错误", null);
            user.put("RegisterId", p.getOrDefault("registerid", ""));
            user.put("UserLongitude", p.get("userlongitude"));
            user.put("UserLatitude", p.get("userlatitude"));
            return Backend.reply(1, "登录成功", info(b, user));
        });
        b.on("/Account/UpdateLocation", p -> {
            Map<String, String> user = b.row("User", "PhoneNo", p.get("phoneno"));
            if (user == null) return Backend.reply(-1, "该手机号未注册", null);
            user.put("UserLongitude", p.get("userlongitude"));
            user.put("UserLatitude", p.get("userlatitude"));
            return Backend.ok(null);
        });
        b.on("/Account/UserForgetPwd", p -> {
            Map<String, String> user = b.row("User", "PhoneNo", p.get("phoneno"));
            if (user == null) return Backend.reply(-1, "该手机号未注册", null);
            if (!codeHolds(b, p)) return Backend.reply(-2, "验证码错误", null);
            b.rows("ValidateCode").removeAll(b.where("ValidateCode", "PhoneNo", p.get("phoneno")));
            user.put("Password", p.get("newpassword"));
            return Backend.reply(1, "密码已重置", null);
        });
        b.on("/Account/UserChangePwd", p -> {
            Map<String, String> user = b.row("User", "PhoneNo", p.get("phoneno"));
            if (user == null || !user.get("Password").equalsIgnoreCase(p.get("originalpassword"))) {
                return Backend.reply(-1, "原密码错误", null);
            }
            user.put("Password", p.get("currentpassword"));
            return Backend.reply(1, "密码修改成功", null);
        });
        b.on("/Account/ChangeUserInfo", p -> {
            Map<String, String> user = b.row("User", "PhoneNo", p.get("phoneno"));
            if (user == null) return Backend.reply(-1, "请先登录", null);
            String[][] fields = {{"nickname", "Nickname"}, {"birthday", "Birthday"}, {"districtno", "DistrictNo"},
                    {"serviceno", "ServiceNo"}};
            for (String[] f : fields) {
                if (given(p, f[0])) user.put(f[1], p.get(f[0]));
            }
            if (given(p, "sex")) user.put("Sex", p.get("sex").equals("1") ? "True" : "False");
            if (given(p, "headportrait")) user.put("HeadPortrait", p.get("headportrait").replace(' ', '+').replaceAll("\\s", ""));
            return Backend.reply(1, "修改成功", null);
        });
        b.on("/Account/GetUserAllInfo", p -> {
            Map<String, String> user = b.row("User", "PhoneNo", p.get("phoneno"));
            List<Object> data = new ArrayList<Object>();
            if (user != null) data.add(info(b, user));
            return user == null ? Backend.reply(-1, "该手机号未注册", data) : Backend.ok(data);
        });
        b.on("/Account/GetCity", p -> {
            List<Object> data = new ArrayList<Object>();
            for (Map<String, String> city : b.rows("City")) data.add(Backend.pick(city, "CityNo", "CityName"));
            return Backend.ok(data);
        });
        b.on("/Account/GetDistrict", p -> list(b.where("District", "CityNo", p.get("cityno")),
                "DistrictNo", "DistrictName", "CityNo"));
        b.on("/Account/GetServicePointByCityNo", p -> list(b.where("ServicePoint", "CityNo", p.get("cityno")),
                "Sid", "ServiceNo", "DistrictNo", "ServiceName", "ServiceAddress", "ServiceLongitude", "ServiceLatitude"));
        b.on("/Account/GetServicePoint", p -> list(b.where("ServicePoint", "DistrictNo", p.get("districtno")),
                "Sid", "ServiceNo", "DistrictNo", "ServiceName", "ServiceLongitude", "ServiceLatitude", "ServiceAddress"));
        Backend.Handler nearby = p -> {
            Map<String, Object> data = Backend.pick(b.rows("App").get(0), "Url");
            data.put("Count", String.valueOf(b.rows("User").size()));
            return Backend.ok(data);
        };
        b.on("/Account/GetNearbyUserCount", nearby);
        b.on("/Account/GetNearbyUserCount2", nearby);
        b.on("/Account/VersionUpdate", p -> {
            Map<String, String> app = b.rows("App").get(0);
            return Backend.ok(older(p.getOrDefault("vnumber", ""), app.get("Version")) ? app.get("ApkUrl") : null);
        });

        // GetImg/<PhoneNo> (also spelt getimg): the avatar as sent, or a placeholder.
        b.on("/Validate/GetImg", p -> {
            Map<String, String> user = b.row("User", "PhoneNo", p.get("id"));
            return user == null || user.get("HeadPortrait").isEmpty() ? Backend.png("avatar")
                    : Base64.getMimeDecoder().decode(user.get("HeadPortrait"));
        });
        b.on("/Validate/RongYunToken", p -> {
            byte[] token = new byte[24];
            random.nextBytes(token);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("code", 200);
            data.put("userId", p.get("userid"));
            data.put("token", Base64.getUrlEncoder().withoutPadding().encodeToString(token));
            return Backend.ok(data);
        });
    }

    private static boolean given(Map<String, String> p, String key) {
        return p.get(key) != null && !p.get(key).isEmpty() && !p.get(key).equals("null");
    }

    /** Whether the code sent is the one last texted to the phone and not yet expired. */
    private static boolean codeHolds(Backend b, Map<String, String> p) {
        Map<String, String> sent = b.row("ValidateCode", "PhoneNo", p.get("phoneno"));
        return sent != null && sent.get("Code").equals(p.get("validatecode"))
                && Long.parseLong(sent.get("Expires")) > System.currentTimeMillis();
    }

    /** The lists (cities' districts, service points): an array, or "" when there are none. */
    private static String list(List<Map<String, String>> rows, String... keys) {
        List<Object> data = new ArrayList<Object>();
        for (Map<String, String> row : rows) data.add(Backend.pick(row, keys));
        return Backend.ok(data.isEmpty() ? "" : data);
    }

    /** Whether dotted version a is below b. */
    private static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int v = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (u != v) return u < v;
        }
        return false;
    }

    /** The profile as GetUserAllInfo (and Login) hand it out; the counts come from the other families' tables. */
    private static Map<String, Object> info(Backend b, Map<String, String> user) {
        String phone = user.get("PhoneNo");
        Map<String, String> district = b.row("District", "DistrictNo", user.get("DistrictNo"));
        Map<String, String> service = b.row("ServicePoint", "ServiceNo", user.get("ServiceNo"));
        Map<String, Object> info = Backend.pick(user, "PhoneNo", "Nickname");
        info.put("FriendCount", String.valueOf(b.where("Friend", "PhoneNo", phone).size()));
        info.put("CouponCount", String.valueOf(b.where("Coupon", "PhoneNo", phone).size()));
        info.put("AttentionCount", String.valueOf(b.where("Enshrine", "PhoneNo", phone).size()));
        info.put("Integration", user.get("Integration"));
        info.put("DistrictName", district == null ? "" : district.get("DistrictName"));
        info.put("DetailAddress", district == null ? "" : district.get("Address"));
        info.put("DistrictNo", user.get("DistrictNo"));
        info.put("ServiceName", service == null ? "" : service.get("ServiceName"));
        info.putAll(Backend.pick(user, "HeadPortrait", "Sex", "Birthday"));
        return info;
    }
}
