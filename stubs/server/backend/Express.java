/*
 * Stand-in for the backend's ExpressInfo family (/ExpressInfo/...): the parcels of the service
 * point's lockers. Parcels live in the table Parcel, owned by PhoneNo: one on the way has no
 * StoreTime yet, one waiting in a locker has its StoreTime, BoardName and 6-digit pick-up code, one
 * picked up has its ExtractionTime. The code is sent as the locker sends it: encrypted with the
 * owner's phone number as key (the app's web_service.Symmetry.decryptPass reverses it).
 * The users' delivery addresses live in the table Address, keyed by UAid and owned by PhoneNo:
 * AddType 1 a city address (DistrictName + Address), 0 a service point (ServiceAdd).
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Express {

    private static final String[] KEYS = {"ExpressNo", "BoardName", "CourierCompany", "StoreTime", "ExtractionTime", "CargoPassword"};

    static void register(Backend b) {
        // Parcels not yet picked up; the user is named by the MD5 of the phone number ("salt").
        b.on("/ExpressInfo/GetExpressInfo", p -> {
            String phone = null;
            for (Map<String, String> user : b.rows("User")) {
                if (Backend.md5(user.get("PhoneNo")).equalsIgnoreCase(p.get("salt"))) phone = user.get("PhoneNo");
            }
            return list(b, phone, false);
        });
        b.on("/ExpressInfo/GetedExpressInfoList", p -> list(b, p.get("phoneno"), true));
        b.on("/ExpressInfo/DeleteGetedExpress", p -> {
            for (Map<String, String> row : b.where("Parcel", "PhoneNo", p.get("phoneno"))) {
                if (row.get("ExpressNo").equals(p.get("expressno")) && !row.get("ExtractionTime").isEmpty()) {
                    b.rows("Parcel").remove(row);
                    return "{\"code\":1,\"data\":null}";
                }
            }
            return "{\"code\":-1,\"data\":null}";
        });

        b.on("/ExpressInfo/AddAddress", p -> {
            if (b.row("User", "PhoneNo", p.get("phoneno")) == null) return Backend.reply(-1, "请先登录", null);
            String type = p.get("addtype");
            if (!"0".equals(type) && !"1".equals(type) && !"2".equals(type)) return Backend.reply(-1, "地址类型有误", null);
            String place = type.equals("0") ? p.get("serviceadd") : p.get("districtname");
            if (Backend.empty(p.get("postname")) || Backend.empty(p.get("postphoneno")) || Backend.empty(place)) {
                return Backend.reply(-1, "请填写完整的地址", null);
            }
            b.insert("Address", "UAid", b.nextId("Address", "UAid"), "PhoneNo", p.get("phoneno"), "PostName", p.get("postname"),
                    "PostPhoneNo", p.get("postphoneno"), "DistrictName", p.getOrDefault("districtname", ""),
                    "Address", p.getOrDefault("address", ""), "ServiceAdd", p.getOrDefault("serviceadd", ""), "AddType", type);
            return Backend.reply(1, "添加成功", null);
        });
        // City addresses in addresslistdata, service points in servicelistdata.
        b.on("/ExpressInfo/GetAddress", p -> {
            List<Object> city = new ArrayList<Object>(), service = new ArrayList<Object>();
            for (Map<String, String> row : b.where("Address", "PhoneNo", p.get("phoneno"))) {
                (row.get("AddType").equals("0") ? service : city).add(Backend.pick(row, "UAid", "PhoneNo", "PostName",
                        "PostPhoneNo", "DistrictName", "Address", "ServiceAdd", "AddType"));
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("addresslistdata", city);
            data.put("servicelistdata", service);
            return Backend.ok(data);
        });
        b.on("/ExpressInfo/DeleteAddress", p -> {
            Map<String, String> row = own(b, p);
            if (row == null) return Backend.reply(-1, "地址不存在", null);
            b.rows("Address").remove(row);
            return Backend.reply(1, "删除成功", null);
        });
        // ChangeAddress sends no addtype: the row keeps its own.
        b.on("/ExpressInfo/ChangeAddress", p -> {
            Map<String, String> row = own(b, p);
            if (row == null) return Backend.reply(-1, "地址不存在", null);
            if (Backend.empty(p.get("postname")) || Backend.empty(p.get("postphoneno"))) return Backend.reply(-1, "请填写完整的地址", null);
            for (String key : new String[] {"PostName", "PostPhoneNo", "DistrictName", "Address", "ServiceAdd"}) {
                row.put(key, p.getOrDefault(key.toLowerCase(), ""));
            }
            return Backend.reply(1, "修改成功", null);
        });
    }

    /** The address uaid of the user phoneno, or null. */
    private static Map<String, String> own(Backend b, Map<String, String> p) {
        Map<String, String> row = b.row("Address", "UAid", p.get("uaid"));
        return row != null && row.get("PhoneNo").equals(p.get("phoneno")) ? row : null;
    }

    /** The user's parcels, picked up or not; Code -3 when there are none. */
    private static String list(Backend b, String phone, boolean pickedUp) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, String> row : b.where("Parcel", "PhoneNo", phone)) {
            if (row.get("ExtractionTime").isEmpty() == pickedUp) continue;
            Map<String, Object> item = Backend.pick(row, KEYS);
            item.put("CargoPassword", encrypt(phone, row.get("CargoPassword")));
            out.add(item);
        }
        return out.isEmpty() ? Backend.reply(-3, "暂无包裹", out) : Backend.ok(out);
    }

    /** Each digit of the code XORed with the key bytes of "3" + phone, as hex; "" for no code. */
    private static String encrypt(String phone, String code) {
        if (code.isEmpty()) return "";
        String key = "3" + phone;
        int[] k = new int[6];
        for (int i = 0; i < 6; i++) k[i] = Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
        for (int j = 0; j < 3; j++) k[j] ^= k[j + 3];
        StringBuilder hex = new StringBuilder();
        for (int j = 0; j < 6; j++) {
            int rotated = (k[j] << 4) | (k[j] >>> 4);
            hex.append(String.format("%02X", ((code.charAt(j) - '0') ^ k[j] ^ rotated) & 0xFF));
        }
        return hex.toString();
    }

}
