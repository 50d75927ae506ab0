package server.standin;

import static server.standin.ServerStandIn.error;
import static server.standin.ServerStandIn.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrizo.core.util.EncryptUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Products and payments of the server stand-in: the VIP products of the data file's "products";
 * device orders, unpaid until a test's own call (pay) marks them paid, as a vendor's notification
 * would; the payment info of each QR and TV-vendor request (the data file's "paymentInfos", with
 * the order's trade number and notify URL); order polls and verification that answer success only
 * for a paid order; and the deadline that a device's paid orders add up to.
 */
public class PaymentApi {

    private final Map<Long, JsonObject> products = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, JsonObject> orders = new LinkedHashMap<Long, JsonObject>();
    private final JsonObject paymentInfos;
    private long nextId = 1;

    PaymentApi(ServerStandIn server) {
        for (JsonElement product : server.data.getAsJsonArray("products")) {
            products.put(product.getAsJsonObject().get("id").getAsLong(), product.getAsJsonObject());
        }
        paymentInfos = server.data.getAsJsonObject("paymentInfos");
        server.handle("/product/list", this::productList);
        server.handle("/product/byIds", this::productsByIds);
        server.handle("/pay/order", this::createOrder);
        server.handle("/pay/submit", this::createOrder);
        server.handle("/pay/order/status", c -> paidOrder(order(c.param("id")), null));
        server.handle("/pay/verify", c -> paidOrder(order(c.param("deviceOrderId")), c.param("tradeNo")));
        server.handle("/pay/funStatus", this::funStatus);
        server.handle("/pay/deviceOrders", this::deviceDeadline);
        server.handle("/pay/result", c -> {
            System.out.println("[server stand-in] pay result " + c.params);
            return ok();
        });
        server.handle("/pay/aliWebQr", c -> paymentInfo("aliWebQr", c));
        server.handle("/pay/weChatQr", c -> paymentInfo("weChatQr", c));
        for (final String vendor : paymentInfos.keySet()) {
            server.handle("/pay/info/" + vendor, c -> paymentInfo(vendor, c));
        }
    }

    /** Test-only: the order was paid, as the vendor would tell the server. */
    public synchronized void pay(long orderId) {
        orders.get(orderId).addProperty("paidAt", System.currentTimeMillis());
    }

    private synchronized Object productList(ServerStandIn.Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject product : products.values()) {
            if (product.get("categoryId").getAsString().equals(c.param("categoryId"))) {
                list.add(product);
            }
        }
        return withProducts(list);
    }

    private synchronized Object productsByIds(ServerStandIn.Call c) {
        JsonArray list = new JsonArray();
        for (String id : c.param("ids").split(",")) {
            JsonObject product = products.get(Long.parseLong(id.trim()));
            if (product != null) {
                list.add(product);
            }
        }
        return withProducts(list);
    }

    private static JsonObject withProducts(JsonArray list) {
        JsonObject r = ok();
        r.add("products", list);
        return r;
    }

    private synchronized Object createOrder(ServerStandIn.Call c) {
        String productId = c.param("productId");
        if (productId == null || !productId.matches("\\d+") || !products.containsKey(Long.parseLong(productId))) {
            return error(3001, "商品不存在");
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", nextId++);
        order.addProperty("productId", Long.parseLong(productId));
        order.addProperty("device", String.valueOf(c.param("device")));
        orders.put(order.get("id").getAsLong(), order);
        return withOrder(order);
    }

    private JsonObject order(String id) {
        return id == null || !id.matches("\\d+") ? null : orders.get(Long.parseLong(id));
    }

    private static JsonObject withOrder(JsonObject order) {
        JsonObject deviceOrder = new JsonObject();
        deviceOrder.add("id", order.get("id"));
        JsonObject r = ok();
        r.add("deviceOrder", deviceOrder);
        return r;
    }

    /** The order when it is paid (and, given one, by this trade); else "not paid". */
    private synchronized Object paidOrder(JsonObject order, String tradeNo) {
        if (order == null || !order.has("paidAt") || (tradeNo != null && !tradeNo.equals(tradeNo(order)))) {
            return error(3003, "订单未支付");
        }
        return withOrder(order);
    }

    private static String tradeNo(JsonObject order) {
        return "TV" + order.get("id").getAsLong();
    }

    /** The vendor's fields of the data file, with the order's trade number and notify URL. */
    private synchronized Object paymentInfo(String vendor, ServerStandIn.Call c) {
        JsonObject order = order(c.param("deviceOrderId"));
        if (order == null) {
            return error(3002, "订单不存在");
        }
        JsonObject r = JsonParser.parseString(paymentInfos.get(vendor).toString().replace("{order}", order.get("id").getAsString())).getAsJsonObject();
        r.addProperty("status", 1);
        r.addProperty("outTradeNo", tradeNo(order));
        r.addProperty("notifyUrl", "{server}/pay/notify/" + vendor);
        return r;
    }

    /** The Fun poll: its data, encrypted with the key, names the trade; the answer's status likewise. */
    private synchronized Object funStatus(ServerStandIn.Call c) throws Exception {
        JsonObject data = JsonParser.parseString(new String(EncryptUtil.decryptAES(EncryptUtil.decode(c.param("data")), c.param("key")), "UTF-8")).getAsJsonObject();
        for (JsonObject order : orders.values()) {
            if (tradeNo(order).equals(data.get("appOrderCode").getAsString()) && order.has("paidAt")) {
                JsonObject r = ok();
                r.addProperty("data", EncryptUtil.encode(EncryptUtil.encryptAES("{\"status\":\"success\"}", c.param("key"))));
                return r;
            }
        }
        return error(3003, "订单未支付");
    }

    /** Each paid order of the device, in the order paid, adds its months to the later of deadline and its payment. */
    private synchronized Object deviceDeadline(ServerStandIn.Call c) {
        List<JsonObject> paid = new ArrayList<JsonObject>();
        for (JsonObject order : orders.values()) {
            if (order.has("paidAt") && String.valueOf(c.param("device")).equals(order.get("device").getAsString())) {
                paid.add(order);
            }
        }
        paid.sort((a, b) -> Long.compare(a.get("paidAt").getAsLong(), b.get("paidAt").getAsLong()));
        long deadline = 0;
        for (JsonObject order : paid) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Math.max(deadline, order.get("paidAt").getAsLong()));
            calendar.add(Calendar.MONTH, products.get(order.get("productId").getAsLong()).get("months").getAsInt());
            deadline = calendar.getTimeInMillis();
        }
        JsonObject r = ok();
        r.addProperty("deadline", deadline);
        return r;
    }
}
