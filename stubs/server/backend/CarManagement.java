/*
 * Stand-in for the backend's CarManagement family (/CarManagement/...): the car-wash shops (table
 * CarShop) with their services and prices (ShopService: ServiceID 1 简洗, 2 精洗; ServiceTypeID the
 * car size) and comments (CarComment), the follows (Enshrine), the users' cars (Vehicle; the
 * brand's maker, model and icon come from CarBrand, as in the app's car_type*.xml), the car-wash
 * orders (CarOrder: Status 0 待付款, 1 待服务, 2 服务中, 3 待评价, 4 已完成, 5 已作废) and the
 * payment parameters of an order for the pay channel (1 Alipay, 2 UnionPay, 3 WeChat).
 */
package backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CarManagement {

    private static final int SHOPS_PAGE = 4, COMMENTS_PAGE = 10;
    private static final SecureRandom random = new SecureRandom();
    private static final String[] CAR = {"CarNo", "CarSiteNum", "CarBrandID", "CarBrandName", "CarColor", "ParkAddress",
            "FrameNumber", "MachineNumber"};

    static void register(Backend b) {
        // The shops offering the service, nearest to the point first, a page at a time.
        b.on("/CarManagement/GetCarInfoList", p -> {
            double lng = Double.parseDouble(p.get("longitude")), lat = Double.parseDouble(p.get("latitude"));
            List<Map<String, Object>> shops = new ArrayList<Map<String, Object>>();
            for (Map<String, String> shop : b.rows("CarShop")) {
                if (service(b, shop.get("ShopID"), p.get("serviceid")).isEmpty()) continue;
                Map<String, Object> item = Backend.pick(shop, "ShopID", "Alias", "Address", "ImagePath");
                item.put("TotalPoints", points(b, shop.get("ShopID")));
                item.put("Distance", String.format(Locale.ROOT, "%.3f", Outside.metres(lat, lng, Double.parseDouble(shop.get("Latitude")),
                        Double.parseDouble(shop.get("Longitude"))) / 1000));
                item.putAll(Backend.pick(shop, "Longitude", "Latitude"));
                shops.add(item);
            }
            shops.sort(Comparator.comparingDouble(s -> Double.parseDouble((String) s.get("Distance"))));
            int from = (Integer.parseInt(p.get("currentindex")) - 1) * SHOPS_PAGE;
            return Backend.ok(new ArrayList<Object>(shops.subList(Math.min(from, shops.size()),
                    Math.min(from + SHOPS_PAGE, shops.size()))));
        });
        b.on("/CarManagement/GetShopList", p -> {
            Map<String, String> shop = b.row("CarShop", "ShopID", p.get("shopid"));
            List<Object> data = new ArrayList<Object>();
            if (shop == null) return Backend.reply(-1, "店铺不存在", data);
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            List<Object> services = new ArrayList<Object>();
            for (Map<String, String> s : b.where("ShopService", "ShopID", shop.get("ShopID"))) {
                services.add(Backend.pick(s, "Price", "ServiceName", "ServiceTypeName", "ServiceTypeID", "ServiceID"));
            }
            item.put("ShopService", services);
            item.put("CarOrderComment", comments(b, shop.get("ShopID")));
            item.put("CarShop", Collections.singletonList(Backend.pick(shop, "TelPhone", "Longitude", "Latitude",
                    "Address", "Introduction", "ImagePath", "ShopHours")));
            item.put("Status", followed(b, p.get("phoneno"), shop.get("ShopID")) == null ? "0" : "1");
            data.add(item);
            return Backend.ok(data);
        });
        b.on("/CarManagement/GetCarOrderComment", p -> {
            List<Object> all = comments(b, p.get("shopid"));
            int from = (Integer.parseInt(p.get("page")) - 1) * COMMENTS_PAGE;
            return Backend.ok(new ArrayList<Object>(all.subList(Math.min(from, all.size()),
                    Math.min(from + COMMENTS_PAGE, all.size()))));
        });
        b.on("/CarManagement/InsertEnshrine", p -> {
            if (b.row("User", "PhoneNo", p.get("phoneno")) == null) return Backend.reply(-1, "请先登录", null);
            if (b.row("CarShop", "ShopID", p.get("shopid")) == null) return Backend.reply(-1, "店铺不存在", null);
            if (followed(b, p.get("phoneno"), p.get("shopid")) != null) return Backend.reply(-1, "已关注该店铺", null);
            b.insert("Enshrine", "PhoneNo", p.get("phoneno"), "ShopID", p.get("shopid"));
            return Backend.reply(1, "关注成功", null);
        });
        b.on("/CarManagement/CancelEnshrine", p -> {
            Map<String, String> row = followed(b, p.get("phoneno"), p.get("shopid"));
            if (row == null) return Backend.reply(-1, "未关注该店铺", null);
            b.rows("Enshrine").remove(row);
            return Backend.reply(1, "取消关注成功", null);
        });
        b.on("/CarManagement/GetMyCollectionList", p -> {
            List<Object> data = new ArrayList<Object>();
            for (Map<String, String> row : b.where("Enshrine", "PhoneNo", p.get("phoneno"))) {
                Map<String, String> shop = b.row("CarShop", "ShopID", row.get("ShopID"));
                Map<String, Object> item = Backend.pick(shop, "ShopID");
                item.put("TotalPoints", points(b, shop.get("ShopID")));
                item.putAll(Backend.pick(shop, "ShopBrandName", "Alias", "Address", "ImagePath"));
                data.add(item);
            }
            return data.isEmpty() ? Backend.reply(-1, "暂无关注", data) : Backend.ok(data);
        });

        // ---- my cars --------------------------------------------------------------------------
        b.on("/CarManagement/GetMyCarList", p -> {
            List<Object> data = new ArrayList<Object>();
            for (Map<String, String> car : b.where("Vehicle", "PhoneNo", p.get("phoneno"))) {
                Map<String, Object> item = Backend.pick(car, "CarID", "BrandIcon", "CarBrandName", "CarNo", "CarSiteNum",
                        "CarBrandID", "CarColor", "ParkAddress", "FrameNumber", "MachineNumber", "Amg", "Plate");
                item.putAll(brand(b, car.get("CarBrandID")));
                data.add(item);
            }
            return Backend.ok(data.isEmpty() ? "" : data);
        });
        b.on("/CarManagement/InsertVehicle", p -> {
            if (b.row("User", "PhoneNo", p.get("phoneno")) == null) return Backend.reply(-1, "请先登录", null);
            for (Map<String, String> car : b.where("Vehicle", "PhoneNo", p.get("phoneno"))) {
                if (car.get("CarNo").equals(p.get("carno"))) return Backend.reply(-1, "该车辆已添加", null);
            }
            Map<String, String> car = b.insert("Vehicle", "CarID", b.nextId("Vehicle", "CarID"), "PhoneNo", p.get("phoneno"));
            for (String k : CAR) car.put(k, p.getOrDefault(k, ""));
            return Backend.reply(1, "保存成功", car.get("CarID"));
        });
        b.on("/CarManagement/EditVehicle", p -> {
            Map<String, String> car = car(b, p);
            if (car == null) return Backend.reply(-1, "车辆不存在", null);
            for (String k : CAR) car.put(k, p.getOrDefault(k, ""));
            return Backend.reply(1, "保存成功", null);
        });
        b.on("/CarManagement/DeleteVehicle", p -> {
            Map<String, String> car = car(b, p);
            if (car == null) return Backend.reply(-1, "车辆不存在", null);
            b.rows("Vehicle").remove(car);
            return Backend.reply(1, "删除成功", null);
        });

        // ---- orders -----------------------------------------------------------------------------
        b.on("/CarManagement/AddCarOrder", p -> {
            if (b.row("User", "PhoneNo", p.get("phoneno")) == null) return Backend.reply(-1, "请先登录", null);
            if (car(b, p) == null) return Backend.reply(-1, "请选择车辆", null);
            Map<String, String> service = null;
            for (Map<String, String> s : service(b, p.get("shopid"), p.get("serviceid"))) {
                if (s.get("ServiceTypeID").equals(p.get("servicetypeid"))) service = s;
            }
            if (service == null) return Backend.reply(-1, "该店铺没有此项服务", null);
            if (Double.parseDouble(p.get("totalprice")) != Double.parseDouble(service.get("Price"))) {
                return Backend.reply(-1, "价格已变动，请重新下单", null);
            }
            Map<String, String> order = b.insert("CarOrder", "OrderID", b.nextId("CarOrder", "OrderID"),
                    "PhoneNo", p.get("phoneno"), "ShopID", p.get("shopid"), "CarID", p.get("carid"),
                    "ServiceID", p.get("serviceid"), "ServiceTypeID", p.get("servicetypeid"),
                    "ServiceTime", p.get("servicetime"), "DeliveryType", p.get("deliverytype"),
                    "ParkAddress", p.get("parkaddress"), "PayType", p.get("paytype"),
                    "ProductPrice", p.get("productprice"), "TotalPrice", p.get("totalprice"), "Status", "0",
                    "CreateTime", now());
            return Backend.reply(1, "下单成功", order.get("OrderID"));
        });
        // The channel's parameters for an unpaid order; the order's PayType becomes the channel.
        b.on("/CarManagement/GetAppPayParams", p -> {
            Map<String, String> order = b.row("CarOrder", "OrderID", p.get("orderno"));
            if (order == null || !order.get("PhoneNo").equals(p.get("phoneno"))) return Backend.reply(-1, "订单不存在", null);
            if (!order.get("Status").equals("0")) return Backend.reply(-1, "订单已支付", null);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            String nonce = Long.toHexString(random.nextLong()), id = order.get("OrderID");
            if (p.get("paytype").equals("3")) {
                data.put("appid", "wx0000000000000000");
                data.put("noncestr", nonce);
                data.put("package", "Sign=WXPay");
                data.put("partnerid", "1000000000");
                data.put("prepayid", "wx" + id + nonce);
                // WeChat Pay's app request expects sign to be a signature over the other fields,
                // made with the merchant's key. In this stub it is only the random nonce in upper
                // case, and appid, partnerid and prepayid are fixed or made-up values rather than
                // ones issued by WeChat.
                data.put("sign", nonce.toUpperCase());
                data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            } else if (p.get("paytype").equals("1")) {
                String subject = service(b, order.get("ShopID"), order.get("ServiceID")).get(0).get("ServiceName");
                data.put("partner", "2088000000000000");
                data.put("seller_id", "pay@example.com");
                data.put("out_trade_no", id);
                data.put("subject", subject);
                data.put("body", subject);
                data.put("total_fee", order.get("TotalPrice"));
                data.put("notify_url", "http://203.0.113.10:8006/CarManagement/AlipayNotify");
                data.put("service", "mobile.securitypay.pay");
                data.put("payment_type", "1");
                data.put("_input_charset", "utf-8");
                data.put("it_b_pay", "30m");
                data.put("show_url", "m.alipay.com");
                // Alipay's mobile.securitypay.pay expects sign to be an RSA signature of the order
                // string. In this stub it is the bare nonce, and partner and seller_id are fixed
                // values.
                data.put("sign", nonce);
            } else if (!p.get("paytype").equals("2")) {
                return Backend.reply(-1, "不支持的支付方式", null);
            }
            order.put("PayType", p.get("paytype"));
            // UnionPay's transaction number (tn): time and order.
            return Backend.ok(!data.isEmpty() ? data
                    : new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%07d", Long.parseLong(id)));
        });
        b.on("/CarManagement/GetOrderInfoList", p -> {
            List<Object> data = new ArrayList<Object>();
            List<Map<String, String>> orders = b.where("CarOrder", "PhoneNo", p.get("phoneno"));
            Collections.reverse(orders);
            for (Map<String, String> order : orders) {
                Map<String, Object> item = Backend.pick(order, "OrderID", "CreateTime", "Status");
                item.putAll(Backend.pick(orderCar(b, order), "CarNo", "CarBrandName"));
                item.putAll(brand(b, orderCar(b, order).get("CarBrandID")));
                item.remove("BrandIcon");
                item.put("ServiceName", service(b, order.get("ShopID"), order.get("ServiceID")).get(0).get("ServiceName"));
                item.put("PayType", order.get("PayType"));
                data.add(item);
            }
            return Backend.ok(data);
        });
        b.on("/CarManagement/GetOrderDetail", p -> {
            Map<String, String> order = b.row("CarOrder", "OrderID", p.get("orderid"));
            List<Object> data = new ArrayList<Object>();
            if (order == null || !order.get("PhoneNo").equals(p.get("phoneno"))) return Backend.reply(-1, "订单不存在", data);
            Map<String, String> shop = b.row("CarShop", "ShopID", order.get("ShopID")), car = orderCar(b, order);
            Map<String, Object> item = Backend.pick(shop, "ImagePath", "ShopBrandName", "Alias", "Address");
            item.put("TotalPoints", points(b, shop.get("ShopID")));
            item.putAll(Backend.pick(shop, "ShopHours", "TelPhone"));
            item.putAll(brand(b, car.get("CarBrandID")));
            item.remove("BrandIcon");
            item.putAll(Backend.pick(car, "CarNo", "CarSiteNum", "CarColor"));
            item.put("ParkAddress", order.get("ParkAddress"));
            for (Map<String, String> s : service(b, order.get("ShopID"), order.get("ServiceID"))) {
                if (s.get("ServiceTypeID").equals(order.get("ServiceTypeID"))) item.put("ServiceTypeName", s.get("ServiceTypeName"));
            }
            item.putAll(Backend.pick(order, "ServiceTime", "DeliveryType", "ShopID", "PayType", "Status", "ProductPrice"));
            data.add(item);
            return Backend.ok(data);
        });
        // A served order (待评价) gets its comment, by its owner, and is done.
        b.on("/CarManagement/AddCarOrderComment", p -> {
            Map<String, String> order = b.row("CarOrder", "OrderID", p.get("orderid"));
            if (order == null || !order.get("Status").equals("3")) return Backend.reply(-1, "该订单不能评价", null);
            if (!p.getOrDefault("totalpoints", "").matches("[0-5]")) return Backend.reply(-1, "评分有误", null);
            b.insert("CarComment", "ShopID", order.get("ShopID"), "OrderID", order.get("OrderID"),
                    "PhoneNo", order.get("PhoneNo"), "TotalPoints", p.get("totalpoints"),
                    "Comment", p.getOrDefault("comment", ""), "CreateTime", now());
            order.put("Status", "4");
            return Backend.reply(1, "评价成功", null);
        });
    }

    /** The shop's services of one kind (ServiceID). */
    private static List<Map<String, String>> service(Backend b, String shopId, String serviceId) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> s : b.where("ShopService", "ShopID", shopId)) {
            if (s.get("ServiceID").equals(serviceId)) out.add(s);
        }
        return out;
    }

    /** The shop's comments, newest first, with the commenter's nickname. */
    private static List<Object> comments(Backend b, String shopId) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, String> c : b.where("CarComment", "ShopID", shopId)) {
            Map<String, String> user = b.row("User", "PhoneNo", c.get("PhoneNo"));
            Map<String, Object> item = Backend.pick(c, "TotalPoints", "Nickname", "CreateTime", "Comment");
            item.put("Nickname", user != null && !user.get("Nickname").isEmpty() ? user.get("Nickname")
                    : c.get("PhoneNo").substring(0, 3) + "****" + c.get("PhoneNo").substring(7));
            out.add(0, item);
        }
        return out;
    }

    /** The shop's rating: the mean of its comments' points, "0" before the first. */
    private static String points(Backend b, String shopId) {
        List<Map<String, String>> comments = b.where("CarComment", "ShopID", shopId);
        double sum = 0;
        for (Map<String, String> c : comments) sum += Double.parseDouble(c.get("TotalPoints"));
        return comments.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", sum / comments.size());
    }

    private static Map<String, String> followed(Backend b, String phone, String shopId) {
        for (Map<String, String> row : b.where("Enshrine", "PhoneNo", phone)) {
            if (row.get("ShopID").equals(shopId)) return row;
        }
        return null;
    }

    /** The car named in the request if it is the user's, else null. */
    private static Map<String, String> car(Backend b, Map<String, String> p) {
        Map<String, String> car = b.row("Vehicle", "CarID", p.get("carid"));
        return car != null && car.get("PhoneNo").equals(p.get("phoneno")) ? car : null;
    }

    /** The order's car, or no fields once it is deleted. */
    private static Map<String, String> orderCar(Backend b, Map<String, String> order) {
        Map<String, String> car = b.row("Vehicle", "CarID", order.get("CarID"));
        return car != null ? car : new LinkedHashMap<String, String>();
    }

    /** The model's maker (Plate), model (Amg) and the maker's icon (BrandIcon), from CarBrand. */
    private static Map<String, Object> brand(Backend b, String brandId) {
        Map<String, String> model = b.row("CarBrand", "BrandID", brandId);
        Map<String, String> maker = model == null ? null : b.row("CarBrand", "BrandID", model.get("ParentID"));
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("BrandIcon", maker == null ? "" : maker.get("BrandIcon"));
        out.put("Amg", model == null ? "" : model.get("BrandName"));
        out.put("Plate", maker == null ? "" : maker.get("BrandName"));
        return out;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
