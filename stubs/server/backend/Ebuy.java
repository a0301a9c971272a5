/*
 * Stand-in for the backend's Ebuy family (/Ebuy/...): the mall and the flower shop. Categories
 * live in EbuyNav and EbuyFlowerNav (NavDescription: the selected and the unselected icon), goods
 * in EbuyGoods (by NavId), the hot keywords in EbuyKeyword, the postage rule in EbuyPost. Orders
 * live in EbuyOrder (Status 0 unpaid, 1 paid, 2 shipped, 3 done; PayType 0 WeChat, 1 Alipay,
 * 2 UnionPay) with their lines in EbuySubOrder. The cart comes as "GoodsId,GoodsPrice,GoodsNum;...".
 * The pay parameters are made up for the order (no payment provider stands behind them).
 */
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Ebuy {

    private static final String[] GOODS = {"GoodsId", "GoodsName", "GoodsPrice", "Stock", "OriginalCost", "GoodsImgUrl",
            "Unit", "ImgList", "SortID", "LimitCount", "LimitType", "Weight", "IsPostFree", "GoodsProductImgUrl",
            "Superscript", "Prompt", "ProductProfile"};
    private static final String[] ORDER = {"OrderNo", "TotalPrice", "PostCost", "SumPrice", "PayType", "CreateTime",
            "Status", "PostName", "PostPhoneNo", "DistrictName", "Address", "ServiceAdd", "AddType", "GoodsCount", "ExpressNo"};

    static void register(Backend b) {
        b.on("/Ebuy/GetEbuyNav", p -> nav(b, "EbuyNav"));
        b.on("/Ebuy/GetEbuyFlowerNav", p -> nav(b, "EbuyFlowerNav"));
        b.on("/Ebuy/GetEbuyKeywords", p -> {
            List<Object> data = new ArrayList<Object>();
            for (Map<String, String> k : b.rows("EbuyKeyword")) data.add(k.get("Word"));
            return Backend.ok(data);
        });
        b.on("/Ebuy/GetEbuyGoodsById", p -> goods(b.where("EbuyGoods", "NavId", p.get("navid"))));
        b.on("/Ebuy/SearchGoods", p -> {
            List<Map<String, String>> found = new ArrayList<Map<String, String>>();
            String words = p.getOrDefault("keywords", "").trim();
            for (Map<String, String> g : b.rows("EbuyGoods")) {
                if (!words.isEmpty() && g.get("GoodsName").contains(words)) found.add(g);
            }
            return goods(found);
        });
        b.on("/Ebuy/CalculatePostCode", p -> Backend.ok(Backend.pick(b.rows("EbuyPost").get(0), "First", "Pay", "Additional")));
        b.on("/Ebuy/CheckEbuyOrder", p -> {
            String wrong = check(b, p.get("phoneno"), lines(p.get("shoppingcart")));
            return wrong != null ? Backend.reply(-1, wrong, null) : Backend.reply(1, "", null);
        });
        // The app sends the full address in both districtname and address, and its pay choice
        // (1 WeChat, 2 Alipay, 3 UnionPay) in serviceadd: the order keeps that choice as PayType.
        b.on("/Ebuy/CreateEbuyOrder", p -> {
            String phone = p.get("phoneno");
            List<String[]> lines = lines(p.get("shoppingcart"));
            String wrong = check(b, phone, lines);
            if (wrong != null) return Backend.reply(-1, wrong, null);
            if (!p.getOrDefault("postcost", "").matches("\\d+(\\.\\d+)?")) return Backend.reply(-1, "邮费有误", null);
            if (!p.getOrDefault("serviceadd", "").matches("[123]")) return Backend.reply(-1, "请选择支付方式", null);
            if (Backend.empty(p.get("postname")) || Backend.empty(p.get("address"))) return Backend.reply(-1, "请选择收货地址", null);
            String seq = b.nextId("EbuyOrder", "Seq"), no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + seq;
            BigDecimal total = BigDecimal.ZERO;
            int count = 0;
            for (String[] line : lines) {
                Map<String, String> g = b.row("EbuyGoods", "GoodsId", line[0]);
                BigDecimal subtotal = new BigDecimal(g.get("GoodsPrice")).multiply(new BigDecimal(line[2]));
                b.insert("EbuySubOrder", "OrderNo", no, "GoodsId", line[0], "GoodsName", g.get("GoodsName"),
                        "Count", line[2], "Subtotal", money(subtotal));
                g.put("Stock", String.valueOf(Integer.parseInt(g.get("Stock")) - Integer.parseInt(line[2])));
                total = total.add(subtotal);
                count += Integer.parseInt(line[2]);
            }
            BigDecimal post = new BigDecimal(p.get("postcost"));
            b.insert("EbuyOrder", "Seq", seq, "OrderNo", no, "PhoneNo", phone,
                    "TotalPrice", money(total), "PostCost", money(post), "SumPrice", money(total.add(post)),
                    "PayType", String.valueOf(Integer.parseInt(p.get("serviceadd")) - 1),
                    "CreateTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()), "Status", "0",
                    "PostName", p.get("postname"), "PostPhoneNo", p.getOrDefault("postphoneno", ""),
                    "DistrictName", p.getOrDefault("districtname", ""), "Address", p.get("address"), "ServiceAdd", "",
                    "AddType", p.getOrDefault("addtype", ""), "GoodsCount", String.valueOf(count), "ExpressNo", "",
                    "Remark", p.getOrDefault("remark", ""), "DeliveryTime", p.getOrDefault("deliverytime", ""));
            return Backend.reply(1, "下单成功", no);
        });
        b.on("/Ebuy/GetEbuyAppOrderAll", p -> {
            List<Object> data = new ArrayList<Object>();
            for (Map<String, String> o : b.where("EbuyOrder", "PhoneNo", p.get("phoneno"))) data.add(0, order(b, o));
            return Backend.ok(data);
        });
        b.on("/Ebuy/GetEbuyAppOrderDetail", p -> {
            Map<String, String> o = mine(b, p);
            return o == null ? Backend.reply(-1, "订单不存在", null) : Backend.ok(order(b, o));
        });
        b.on("/Ebuy/DelEbuyOrder", p -> {
            Map<String, String> o = mine(b, p);
            if (o == null) return Backend.reply(-1, "订单不存在", null);
            if (!o.get("Status").equals("0")) return Backend.reply(-1, "只能删除未付款的订单", null);
            for (Map<String, String> line : b.where("EbuySubOrder", "OrderNo", o.get("OrderNo"))) {
                Map<String, String> g = b.row("EbuyGoods", "GoodsId", line.get("GoodsId"));
                if (g != null) g.put("Stock", String.valueOf(Integer.parseInt(g.get("Stock")) + Integer.parseInt(line.get("Count"))));
                b.rows("EbuySubOrder").remove(line);
            }
            b.rows("EbuyOrder").remove(o);
            return Backend.reply(1, "订单已删除", null);
        });
        // paytype is the channel: 3 WeChat, 1 Alipay, 2 UnionPay; the order takes it as its PayType.
        b.on("/Ebuy/GetEbuyAppPayParams", p -> {
            Map<String, String> o = mine(b, p);
            if (o == null || !o.get("Status").equals("0")) return Backend.reply(-1, "订单不存在或已支付", null);
            String channel = p.getOrDefault("paytype", ""), no = o.get("OrderNo");
            String stamp = String.valueOf(System.currentTimeMillis() / 1000);
            if (channel.equals("2")) {
                o.put("PayType", "2");
                return Backend.ok(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + no.substring(no.length() - 7));
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            if (channel.equals("3")) {
                o.put("PayType", "0");
                data.put("appid", "wx" + Backend.md5("app").substring(0, 16));
                data.put("noncestr", Backend.md5(no + stamp).substring(0, 32));
                data.put("package", "Sign=WXPay");
                data.put("partnerid", "1230000109");
                data.put("prepayid", "wx" + stamp + no);
                data.put("timestamp", stamp);
            } else if (channel.equals("1")) {
                o.put("PayType", "1");
                data.put("partner", "2088000000000001");
                data.put("seller_id", "2088000000000001");
                data.put("out_trade_no", no);
                data.put("subject", "瀚E通商城订单" + no);
                data.put("body", o.get("GoodsCount") + "份商品");
                data.put("total_fee", o.get("SumPrice"));
                data.put("notify_url", "http://203.0.113.10:8006/Ebuy/AlipayNotify");
                data.put("service", "mobile.securitypay.pay");
                data.put("payment_type", "1");
                data.put("_input_charset", "utf-8");
                data.put("it_b_pay", "30m");
                data.put("show_url", "m.alipay.com");
            } else {
                return Backend.reply(-1, "不支持的支付方式", null);
            }
            data.put("sign", Backend.md5(Backend.json(data)));
            return Backend.ok(data);
        });
    }

    private static String nav(Backend b, String table) {
        List<Object> data = new ArrayList<Object>();
        for (Map<String, String> n : b.rows(table)) data.add(Backend.pick(n, "NavName", "NavId", "NavDescription"));
        return Backend.ok(data);
    }

    private static String goods(List<Map<String, String>> rows) {
        List<Object> data = new ArrayList<Object>();
        for (Map<String, String> g : rows) data.add(Backend.pick(g, GOODS));
        return Backend.ok(data);
    }

    /** The order and its lines as the order list and the detail read them. */
    private static Map<String, Object> order(Backend b, Map<String, String> o) {
        Map<String, Object> item = Backend.pick(o, ORDER);
        List<Object> lines = new ArrayList<Object>();
        for (Map<String, String> line : b.where("EbuySubOrder", "OrderNo", o.get("OrderNo"))) {
            lines.add(Backend.pick(line, "GoodsName", "Subtotal", "Count"));
        }
        item.put("SubOrder", lines);
        return item;
    }

    /** The order orderno of the user phoneno, or null. */
    private static Map<String, String> mine(Backend b, Map<String, String> p) {
        Map<String, String> o = b.row("EbuyOrder", "OrderNo", p.get("orderno"));
        return o != null && o.get("PhoneNo").equals(p.get("phoneno")) ? o : null;
    }

    /** The cart's lines {GoodsId, GoodsPrice, GoodsNum}; null when it is malformed. */
    private static List<String[]> lines(String cart) {
        List<String[]> out = new ArrayList<String[]>();
        if (Backend.empty(cart)) return out;
        for (String line : cart.split(";")) {
            String[] f = line.split(",");
            if (f.length != 3 || !f[2].matches("[1-9]\\d*") || !f[1].matches("\\d+(\\.\\d+)?")) return null;
            out.add(f);
        }
        return out;
    }

    /**
     * What keeps the cart from being ordered, or null: an unknown user, an empty cart, goods gone,
     * a price that is no longer the current one, too little stock, more than LimitCount (LimitType
     * 1 in one order, 2 in all the user's orders together).
     */
    private static String check(Backend b, String phone, List<String[]> lines) {
        if (b.row("User", "PhoneNo", phone) == null) return "请先登录";
        if (lines == null) return "购物车有误";
        if (lines.isEmpty()) return "请先选择商品";
        for (String[] line : lines) {
            Map<String, String> g = b.row("EbuyGoods", "GoodsId", line[0]);
            if (g == null) return "商品已下架";
            String name = g.get("GoodsName");
            if (new BigDecimal(g.get("GoodsPrice")).compareTo(new BigDecimal(line[1])) != 0) return name + "的价格已变动";
            int num = Integer.parseInt(line[2]), limit = Integer.parseInt(g.get("LimitCount"));
            if (num > Integer.parseInt(g.get("Stock"))) return name + "库存不足";
            if (g.get("LimitType").equals("2")) {
                for (Map<String, String> o : b.where("EbuyOrder", "PhoneNo", phone)) {
                    for (Map<String, String> l : b.where("EbuySubOrder", "OrderNo", o.get("OrderNo"))) {
                        if (l.get("GoodsId").equals(line[0])) num += Integer.parseInt(l.get("Count"));
                    }
                }
            }
            if (limit > 0 && !g.get("LimitType").equals("0") && num > limit) return name + "限购" + limit + "份";
        }
        return null;
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

}
