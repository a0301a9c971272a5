/*
 * Stand-in for the backend's Property family (/Property/...) as far as the property screens call
 * it: my community, its managers and their comments, its notices, the photo forum and its
 * comments, repair types and repairs, the buildings, units and rooms of a community. Uploaded
 * pictures (the multipart parts) are kept in the table Upload and served under /Upload/.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Property {

    static void register(Backend b) {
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
