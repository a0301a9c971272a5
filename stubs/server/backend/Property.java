/*
 * Stand-in for the backend's Property family (/Property/...) as far as the property screens call
 * it: my community, its managers and their comments, its notices, the photo forum and its
 * comments, repair types and repairs, the buildings, units and rooms of a community. Uploaded
 * pictures (the multipart parts) are kept in the table Upload and served under /Upload/.
 * Also my houses (table House), the fees of the default house (PropertyCompany rates, PaidFee
 * records, FeeOrder orders, left unpaid: no payment channel here confirms one) and my property
 * messages (PropertyMessage).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Property {

    static void register(Backend b) {
        housesFeesMessages(b);
        b.on("/Property/GetMyDistrictInfo", p -> {
            Map<String, String> district = district(b, p);
            List<Object> data = new ArrayList<Object>();
            if (district == null) return Backend.reply(-1, "请先登录", data);
            data.add(Backend.pick(district, "DistrictNo", "DistrictName", "Address"));
            return Backend.ok(data);
        });
        b.on("/Property/GetPropertyManagerInfo", p -> {
            Map<String, String> district = district(b, p);
            List<Object> data = new ArrayList<Object>();
            for (Map<String, String> m : district == null ? new ArrayList<Map<String, String>>()
                    : b.where("Manager", "DistrictNo", district.get("DistrictNo"))) {
                List<Map<String, String>> comments = b.where("ManagerComment", "ManagerID", m.get("ManagerID"));
                double sum = 0;
                for (Map<String, String> c : comments) sum += Double.parseDouble(c.get("Rate"));
                Map<String, Object> item = Backend.pick(m, "ManagerID", "Name", "No", "Rate", "HeadPortrait", "CNumber",
                        "EmploymentYear", "WorkPerformance", "HeadIcon");
                if (!comments.isEmpty()) item.put("Rate", String.format("%.1f", sum / comments.size()));
                item.put("CNumber", String.valueOf(comments.size()));
                data.add(item);
            }
            return Backend.ok(data);
        });
        b.on("/Property/GetPropertyNoticeInfo", p -> {
            Map<String, String> district = district(b, p);
            List<Object> data = new ArrayList<Object>();
            if (district == null) return Backend.reply(-1, "请先登录", data);
            for (Map<String, String> n : page(b.where("Notice", "DistrictNo", district.get("DistrictNo")), p)) {
                data.add(Backend.pick(n, "NoticeID", "Title", "CreateTime", "Content"));
            }
            return Backend.ok(data);
        });
        b.on("/Property/GetManagerCommentInfo", p -> {
            List<Object> data = new ArrayList<Object>();
            for (Map<String, String> c : page(b.where("ManagerComment", "ManagerID", p.get("managerid")), p)) {
                Map<String, Object> item = Backend.pick(c, "ManagerID", "PhoneNo", "Rate", "Content", "CreateTime");
                item.put("NickName", nickname(b, c.get("PhoneNo")));
                item.put("HeadPortrait", "/Validate/GetImg/" + c.get("PhoneNo"));
                item.put("IsDeleted", "False");
                data.add(item);
            }
            return Backend.ok(data);
        });
        b.on("/Property/AddManagerComment", p -> {
            if (b.row("User", "PhoneNo", p.get("phoneno")) == null) return Backend.reply(-1, "请先登录", null);
            if (b.row("Manager", "ManagerID", p.get("managerid")) == null) return Backend.reply(-1, "没有这位物业管家", null);
            b.insert("ManagerComment", "ManagerID", p.get("managerid"), "PhoneNo", p.get("phoneno"),
                    "Rate", p.get("rate"), "Content", p.getOrDefault("content", ""), "CreateTime", now());
            return Backend.reply(1, "评价成功", null);
        });
        b.on("/Property/GetPropertyPhotographInfo", p -> {
            Map<String, String> district = district(b, p);
            List<Object> data = new ArrayList<Object>();
            if (district == null) return Backend.reply(-1, "请先登录", data);
            for (Map<String, String> f : page(b.where("Photograph", "PDID", district.get("DistrictNo")), p)) {
                Map<String, Object> item = Backend.pick(f, "PhotographID", "PhoneNo", "PDID", "Title", "Content", "Photos",
                        "CreateTime");
                item.put("NickName", nickname(b, f.get("PhoneNo")));
                item.put("HeadPortrait", f.get("PhoneNo"));
                item.put("IsDeleted", "False");
                item.put("CNumber", String.valueOf(b.where("PhotographComment", "PhotographId", f.get("PhotographID")).size()));
                data.add(item);
            }
            return Backend.ok(data);
        });
        b.on("/Property/AddPhotograph", p -> {
            Map<String, String> district = district(b, p);
            if (district == null) return Backend.reply(-1, "请先登录", null);
            b.insert("Photograph", "PhotographID", b.nextId("Photograph", "PhotographID"), "PhoneNo", p.get("phoneno"),
                    "PDID", district.get("DistrictNo"), "Title", "", "Content", p.getOrDefault("content", ""),
                    "Photos", uploads(b, p), "CreateTime", now());
            return Backend.reply(1, "发表成功", null);
        });
        b.on("/Property/GetPropertyCommentInfo", p -> {
            List<Object> data = new ArrayList<Object>();
            for (Map<String, String> c : page(b.where("PhotographComment", "PhotographId", p.get("photographid")), p)) {
                Map<String, Object> item = Backend.pick(c, "CommentID", "PhotographId", "PhoneNo", "Content", "CreateTime");
                item.put("NickName", nickname(b, c.get("PhoneNo")));
                item.put("HeadPortrait", c.get("PhoneNo"));
                item.put("IsDeleted", "False");
                data.add(item);
            }
            return Backend.ok(data);
        });
        b.on("/Property/AddComment", p -> {
            if (b.row("User", "PhoneNo", p.get("phoneno")) == null) return Backend.reply(-1, "请先登录", null);
            if (b.row("Photograph", "PhotographID", p.get("photographid")) == null) return Backend.reply(-1, "帖子不存在", null);
            b.insert("PhotographComment", "CommentID", b.nextId("PhotographComment", "CommentID"),
                    "PhotographId", p.get("photographid"), "PhoneNo", p.get("phoneno"),
                    "Content", p.getOrDefault("content", ""), "CreateTime", now());
            return Backend.reply(1, "评论成功", null);
        });
        b.on("/Property/GetRepairTypeInfo", p -> {
            List<Object> data = new ArrayList<Object>();
            for (Map<String, String> t : b.rows("RepairType")) data.add(Backend.pick(t, "TypeID", "TypeName"));
            return Backend.ok(data);
        });
        b.on("/Property/AddRepair", p -> {
            if (b.row("User", "PhoneNo", p.get("phoneno")) == null) return Backend.reply(-1, "请先登录", null);
            if (b.row("RepairType", "TypeID", p.get("type")) == null) return Backend.reply(-1, "请选择报修类型", null);
            b.insert("Repair", "RepairID", b.nextId("Repair", "RepairID"), "PhoneNo", p.get("phoneno"), "Type", p.get("type"),
                    "Description", p.getOrDefault("description", ""), "Photos", uploads(b, p), "IsSolved", "0",
                    "CreateTime", now());
            return Backend.reply(1, "报修成功", null);
        });
        b.on("/Property/GetRepairInfo", p -> {
            List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
            for (Map<String, String> r : b.where("Repair", "PhoneNo", p.get("phoneno"))) {
                if (r.get("IsSolved").equals(p.get("issolved"))) mine.add(r);
            }
            p.put("pagesize", "10");
            List<Object> data = new ArrayList<Object>();
            for (Map<String, String> r : page(mine, p)) {
                data.add(Backend.pick(r, "Type", "Photos", "IsSolved", "Description", "CreateTime"));
            }
            return Backend.ok(data);
        });
        b.on("/Property/GetAdInfo", p -> {
            List<Object> data = new ArrayList<Object>();
            for (Map<String, String> ad : b.where("Ad", "Type", p.get("type"))) data.add(Backend.pick(ad, "ImageUrl"));
            return Backend.ok(data);
        });
        b.on("/Property/GetBuilding", p -> level(b, p.get("name"), "Building"));
        b.on("/Property/GetUnit", p -> level(b, p.get("districtname"), "Unit", "Building", p.get("building")));
        b.on("/Property/GetRoom", p -> level(b, p.get("districtname"), "Room", "Building", p.get("building"),
                "Unit", p.get("unit")));

        // Upload/<name>: a picture as uploaded, or a placeholder.
        b.on("/Upload", p -> {
            Map<String, String> upload = b.row("Upload", "Path", "/Upload/" + p.get("id"));
            return upload == null ? Backend.png(p.get("id")) : Base64.getDecoder().decode(upload.get("Data"));
        });
    }

    // ---- my houses, fees and messages ----------------------------------------------------------

    private static void housesFeesMessages(Backend b) {
        // Seeded records name the year as ${year} and ${lastyear}, so that they stay current.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (Map<String, String> fee : b.rows("PaidFee")) {
            fee.put("Month", fee.get("Month").replace("${lastyear}", String.valueOf(year - 1))
                    .replace("${year}", String.valueOf(year)));
        }
        b.on("/Property/GetAddressListInfo", p -> {
            if (b.row("User", "PhoneNo", p.get("phoneno")) == null) return Backend.reply(-1, "请先登录", null);
            List<Object> data = new ArrayList<Object>();
            for (Map<String, String> h : b.where("House", "PhoneNo", p.get("phoneno"))) data.add(house(b, h));
            return data.isEmpty() ? Backend.reply(-2, "您还没有添加房屋", data) : Backend.ok(data);
        });
        b.on("/Property/ChangeDefaultAddress", p -> {
            Map<String, String> house = mine(b, p);
            if (house == null) return Backend.reply(-1, "没有这处房屋", null);
            for (Map<String, String> h : b.where("House", "PhoneNo", p.get("phoneno"))) h.put("IsDefault", "false");
            house.put("IsDefault", "true");
            return Backend.reply(1, "设置成功", null);
        });
        b.on("/Property/AddAddressListInfo", p -> {
            if (b.row("User", "PhoneNo", p.get("phoneno")) == null) return Backend.reply(-1, "请先登录", null);
            String[] room = room(b, p);
            if (room == null) return Backend.reply(-1, "没有这处房屋", null);
            for (Map<String, String> h : b.where("House", "PhoneNo", p.get("phoneno"))) {
                if (same(h, room)) return Backend.reply(-1, "该房屋已添加", null);
            }
            boolean first = b.where("House", "PhoneNo", p.get("phoneno")).isEmpty();
            b.insert("House", "UIHID", b.nextId("House", "UIHID"), "PhoneNo", p.get("phoneno"), "DistrictNo", room[0],
                    "Building", room[1], "Unit", room[2], "Room", room[3], "IsDefault", String.valueOf(first));
            return Backend.reply(1, "添加成功", null);
        });
        b.on("/Property/ChangeAddressListInfo", p -> {
            Map<String, String> house = mine(b, p);
            if (house == null) return Backend.reply(-1, "没有这处房屋", null);
            String[] room = room(b, p);
            if (room == null) return Backend.reply(-1, "没有这处房屋", null);
            for (Map<String, String> h : b.where("House", "PhoneNo", p.get("phoneno"))) {
                if (h != house && same(h, room)) return Backend.reply(-1, "该房屋已添加", null);
            }
            house.put("DistrictNo", room[0]);
            house.put("Building", room[1]);
            house.put("Unit", room[2]);
            house.put("Room", room[3]);
            return Backend.reply(1, "修改成功", null);
        });
        b.on("/Property/DelAddressListInfo", p -> {
            Map<String, String> house = mine(b, p);
            if (house == null) return Backend.reply(-1, "没有这处房屋", null);
            b.rows("House").remove(house);
            List<Map<String, String>> left = b.where("House", "PhoneNo", p.get("phoneno"));
            if (house.get("IsDefault").equals("true") && !left.isEmpty()) left.get(0).put("IsDefault", "true");
            return Backend.reply(1, "删除成功", null);
        });
        b.on("/Property/GetPropertyPaymentInfo", p -> {
            // The year is sent as a code: 0 last year, 2 this year, 1 next year.
            String code = p.getOrDefault("year", "");
            int of = code.equals("0") ? year - 1 : code.equals("1") ? year + 1 : year;
            Map<String, String> house = defaultHouse(b, p.get("phoneno"));
            Map<String, String> company = house == null ? null : b.row("PropertyCompany", "DistrictNo", house.get("DistrictNo"));
            Map<String, Object> charge = new LinkedHashMap<String, Object>();
            charge.put("ParkFee", company == null ? "0" : company.get("ParkFee"));
            charge.put("ManageFee", company == null ? "0" : company.get("ManageFee"));
            List<Object> paid = new ArrayList<Object>();
            for (Map<String, String> f : house == null ? new ArrayList<Map<String, String>>()
                    : b.where("PaidFee", "UIHID", house.get("UIHID"))) {
                if (f.get("Month").startsWith(String.valueOf(of))) paid.add(Backend.pick(f, "Month", "Fee", "FeeType"));
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("ProperyCharge", charge);
            data.put("PaidChargeRecord", paid);
            return company == null ? Backend.reply(-1, "请先添加房屋", data) : Backend.ok(data);
        });
        b.on("/Property/GetHouseholdInfo", p -> {
            Map<String, String> house = defaultHouse(b, p.get("phoneno"));
            Map<String, String> company = house == null ? null : b.row("PropertyCompany", "DistrictNo", house.get("DistrictNo"));
            if (company == null) return Backend.reply(-1, house == null ? "请先添加房屋" : "该小区未开通物业缴费", null);
            Map<String, Object> data = Backend.pick(company, "PropertyName");
            Map<String, Object> h = house(b, house);
            for (String k : new String[] {"DistrictName", "Building", "Unit", "Room"}) data.put(k, h.get(k));
            data.putAll(Backend.pick(company, "UP", "Alipay", "WxPay"));
            data.put("HouseholdName", b.row("User", "PhoneNo", p.get("phoneno")).get("Nickname"));
            data.put("TelphoneNo", p.get("phoneno"));
            return Backend.ok(data);
        });
        b.on("/Property/GetPropertyCompanyInfo", p -> {
            Map<String, String> house = defaultHouse(b, p.get("phoneno"));
            Map<String, String> company = house == null ? null : b.row("PropertyCompany", "DistrictNo", house.get("DistrictNo"));
            return company == null ? Backend.reply(-1, "请先添加房屋", null) : Backend.ok(Backend.pick(company, "PropertyName"));
        });
        b.on("/Property/GetPayParams", p -> {
            Map<String, String> house = defaultHouse(b, p.get("phoneno"));
            if (house == null) return Backend.reply(-1, "请先添加房屋", null);
            String channel = p.getOrDefault("paytype", "");
            if (!channel.matches("[123]")) return Backend.reply(-1, "请选择支付方式", null);
            // shoppingcart: yyyyMM,PageType (0 property fee, 1 parking),money; ...
            String cart = p.getOrDefault("shoppingcart", "");
            double total = 0;
            for (String item : cart.split(";")) {
                String[] f = item.split(",");
                if (f.length != 3 || !f[0].matches("\\d{6}") || !f[1].matches("[01]") || !f[2].matches("\\d+(\\.\\d+)?")) {
                    return Backend.reply(-1, "缴费信息有误", null);
                }
                for (Map<String, String> paid : b.where("PaidFee", "UIHID", house.get("UIHID"))) {
                    if (paid.get("Month").equals(f[0]) && paid.get("FeeType").equals(String.valueOf(f[1].equals("1")))) {
                        return Backend.reply(-1, f[0] + "已缴费", null);
                    }
                }
                total += Double.parseDouble(f[2]);
            }
            String orderNo = String.format("WY%06d", b.rows("FeeOrder").size() + 1);
            String fee = String.format("%.2f", total);
            b.insert("FeeOrder", "OrderNo", orderNo, "PhoneNo", p.get("phoneno"), "UIHID", house.get("UIHID"),
                    "ShoppingCart", cart, "TotalFee", fee, "PayType", channel, "IsBilling", p.getOrDefault("isbilling", ""),
                    "BillTitle", p.getOrDefault("billtitle", ""), "GetBillType", p.getOrDefault("getbilltype", ""),
                    "Status", "0");
            return Backend.ok(payParams(channel, orderNo, fee));
        });
        b.on("/Property/GetPropertyMessageInfo", p -> {
            List<Object> data = new ArrayList<Object>();
            if (b.row("User", "PhoneNo", p.get("phoneno")) == null) return Backend.reply(-1, "请先登录", data);
            for (Map<String, String> m : page(b.where("PropertyMessage", "PhoneNo", p.get("phoneno")), p)) {
                data.add(Backend.pick(m, "MessageID", "Title", "Content", "CreateTime", "IsReaded"));
            }
            return Backend.ok(data);
        });
        b.on("/Property/ChangeReadState", p -> {
            for (Map<String, String> m : b.where("PropertyMessage", "MessageID", p.get("messageid"))) {
                if (m.get("PhoneNo").equals(p.get("phoneno"))) {
                    m.put("IsReaded", "True");
                    return Backend.ok(null);
                }
            }
            return Backend.reply(-1, "没有这条消息", null);
        });
    }

    /** A house as the app reads it (bean House). */
    private static Map<String, Object> house(Backend b, Map<String, String> h) {
        Map<String, String> district = b.row("District", "DistrictNo", h.get("DistrictNo"));
        Map<String, String> city = b.row("City", "CityNo", district.get("CityNo"));
        Map<String, Object> item = Backend.pick(h, "UIHID");
        item.put("City", city == null ? "" : city.get("CityName"));
        item.put("Address", district.get("Address"));
        item.put("DistrictName", district.get("DistrictName"));
        item.putAll(Backend.pick(h, "Building", "Unit", "Room", "IsDefault"));
        return item;
    }

    /** The user's house named by userhouseid, or null. */
    private static Map<String, String> mine(Backend b, Map<String, String> p) {
        Map<String, String> house = b.row("House", "UIHID", p.get("userhouseid"));
        return house == null || !house.get("PhoneNo").equals(p.get("phoneno")) ? null : house;
    }

    private static Map<String, String> defaultHouse(Backend b, String phone) {
        for (Map<String, String> h : b.where("House", "PhoneNo", phone)) {
            if (h.get("IsDefault").equals("true")) return h;
        }
        return null;
    }

    /**
     * DistrictNo, Building, Unit, Room of the room sent (a level the community lacks comes as
     * "(null)", a picked room with a trailing space), or null if the community has no such room.
     */
    private static String[] room(Backend b, Map<String, String> p) {
        Map<String, String> district = b.row("District", "DistrictName", p.get("districtname"));
        if (district == null) return null;
        String[] room = {district.get("DistrictNo"), level(p, "building"), level(p, "unit"), level(p, "room")};
        for (Map<String, String> r : b.where("Room", "DistrictNo", room[0])) {
            if (same(r, room)) return room;
        }
        return null;
    }

    private static String level(Map<String, String> p, String key) {
        String value = p.getOrDefault(key, "").trim();
        return value.equals("(null)") ? "" : value;
    }

    private static boolean same(Map<String, String> row, String[] room) {
        return row.get("DistrictNo").equals(room[0]) && row.get("Building").equals(room[1])
                && row.get("Unit").equals(room[2]) && row.get("Room").equals(room[3]);
    }

    /** What the channel's SDK is handed for the order: 1 Alipay's order fields, 2 UnionPay's TN, 3 WeChat's request. */
    private static Object payParams(String channel, String orderNo, String fee) {
        if (channel.equals("2")) return "TN" + orderNo;
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        if (channel.equals("1")) {
            String[] kv = {"partner", "2088000000000000", "seller_id", "pay@203.0.113.10", "out_trade_no", orderNo,
                    "subject", "物业缴费", "body", "物业费及停车费", "total_fee", fee,
                    "notify_url", "http://203.0.113.10:8006/Property/PayNotify", "service", "mobile.securitypay.pay",
                    "payment_type", "1", "_input_charset", "utf-8", "it_b_pay", "30m", "show_url", "m.alipay.com",
                    "sign", "unsigned"};
            for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        } else {
            String[] kv = {"appid", "wx0000000000000000", "noncestr", orderNo, "package", "Sign=WXPay",
                    "partnerid", "1000000000", "prepayid", "wx" + orderNo, "sign", "unsigned",
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000)};
            for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        }
        return data;
    }

    /** The community of the user named by phoneno, or null. */
    private static Map<String, String> district(Backend b, Map<String, String> p) {
        Map<String, String> user = b.row("User", "PhoneNo", p.get("phoneno"));
        return user == null ? null : b.row("District", "DistrictNo", user.get("DistrictNo"));
    }

    private static String nickname(Backend b, String phone) {
        Map<String, String> user = b.row("User", "PhoneNo", phone);
        return user == null ? "" : user.get("Nickname");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }

    /** Page pageindex (from 1) of pagesize rows, newest (last added) first. */
    private static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> p) {
        List<Map<String, String>> all = new ArrayList<Map<String, String>>(rows);
        Collections.reverse(all);
        int size = Integer.parseInt(p.get("pagesize")), from = (Integer.parseInt(p.get("pageindex")) - 1) * size;
        return from >= all.size() ? new ArrayList<Map<String, String>>() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** Stores the multipart's file parts (file0, file1...) and returns their paths joined by ";". */
    private static String uploads(Backend b, Map<String, String> p) {
        List<String> paths = new ArrayList<String>();
        for (int i = 0; p.containsKey("file" + i); i++) {
            String path = "/Upload/" + (b.rows("Upload").size() + 1) + ".jpg";
            b.insert("Upload", "Path", path, "Data", p.get("file" + i));
            paths.add(path);
        }
        return String.join(";", paths);
    }

    /**
     * The distinct names of one level (Building, Unit or Room) of a community's rooms, under the
     * given upper levels: Code -3 for an unknown community, -2 when the level has none.
     */
    private static String level(Backend b, String districtName, String key, String... upper) {
        Map<String, String> district = b.row("District", "DistrictName", districtName);
        if (district == null) return Backend.reply(-3, "没有这个小区", null);
        Set<String> names = new LinkedHashSet<String>();
        rooms:
        for (Map<String, String> room : b.where("Room", "DistrictNo", district.get("DistrictNo"))) {
            for (int i = 0; i < upper.length; i += 2) {
                if (!room.get(upper[i]).equals(upper[i + 1])) continue rooms;
            }
            if (!room.get(key).isEmpty()) names.add(room.get(key));
        }
        List<Object> data = new ArrayList<Object>();
        for (String name : names) data.add(Collections.singletonMap(key, name));
        return data.isEmpty() ? Backend.reply(-2, "没有下一级", data) : Backend.ok(data);
    }
}
