package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's products, orders and gifts endpoints. Orders stay unpaid unless a test's
 * own call marks one paid; no gift carries a signature the SDK accepts.
 *
 * Control routes: /_standin/pay?order=ID marks the order with that recordId or mhtOrderNo paid;
 * /_standin/gift {"yldid":..., "id":..., "item":...} queues a gift for that device, handed out
 * once by /v1/item/gift.
 */
class PayRoutes {

    /** One order: a WeChat order (recordId and prepay fields) or an H5 order (mhtOrderNo, tn). */
    static class Order {
        String recordId;
        String mhtOrderNo;
        int itemId;
        int uid;
        volatile boolean paid;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The orders by recordId and by mhtOrderNo. */
    static Map<String, Order> orders(StandInServer server) {
        return server.state("orders", HashMap::new);
    }

    /** The gifts waiting for each device. */
    static Map<String, Deque<JsonObject>> gifts(StandInServer server) {
        return server.state("gifts", HashMap::new);
    }

    /** The product of the settings with this id, or null. */
    static JsonObject product(StandInServer server, String id) {
        if (id == null) return null;
        for (JsonElement p : server.settings().getAsJsonArray("products")) {
            if (p.getAsJsonObject().get("id").getAsInt() == (int) Double.parseDouble(id)) return p.getAsJsonObject();
        }
        return null;
    }

    /** A new order for the request's item ("ii") and user, or null when no product has that id. */
    static Order order(StandInServer server, StandInServer.Request request) {
        if (product(server, request.param("ii")) == null) return null;
        Map<String, Order> orders = orders(server);
        synchronized (orders) {
            Order order = new Order();
            order.itemId = (int) Double.parseDouble(request.param("ii"));
            String uid = request.param("uid");
            order.uid = uid == null ? 0 : (int) Double.parseDouble(uid);
            order.recordId = String.valueOf(50001 + orders.size());
            order.mhtOrderNo = "M" + System.currentTimeMillis() + order.recordId;
            orders.put(order.recordId, order);
            orders.put(order.mhtOrderNo, order);
            return order;
        }
    }

    static String hex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        return String.format("%0" + bytes * 2 + "x", new BigInteger(1, random));
    }

    static void register(StandInServer server) {
        // The products from the settings.
        server.route("/v1/item/list", request -> {
            JsonObject data = new JsonObject();
            data.add("list", server.settings().get("products"));
            return StandInServer.Reply.json(ToolboxRoutes.ok(data));
        });

        // A WeChat order: the prepay fields WeChat's app is asked to pay with, and the recordId the
        // SDK checks later. The app id and partner id come from the setting "wx_pay". The stand-in
        // holds no merchant key: "sign" is a plain digest of the fields, which no WeChat accepts.
        server.route("/b/wx", request -> {
            Order order = order(server, request);
            if (order == null) {
                return StandInServer.Reply.json(ToolboxRoutes.fail(404, "no such item"));
            }
            JsonObject wx = server.settings().getAsJsonObject("wx_pay");
            JsonObject data = new JsonObject();
            data.addProperty("appid", wx.get("appid").getAsString());
            data.addProperty("partnerid", wx.get("partnerid").getAsString());
            data.addProperty("prepayid", "wx" + order.mhtOrderNo);
            data.addProperty("package", "Sign=WXPay");
            data.addProperty("noncestr", hex(16));
            data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.toString().getBytes(StandardCharsets.UTF_8));
            data.addProperty("sign", String.format("%032X", new BigInteger(1, digest)));
            data.addProperty("recordId", order.recordId);
            return StandInServer.Reply.json(ToolboxRoutes.ok(data));
        });

        // A WeChat order's state as a number: 1 paid, 0 pending.
        server.route("/b/wx/check", request -> {
            Order order = orders(server).get(request.param("id"));
            return StandInServer.Reply.json(order == null ? ToolboxRoutes.fail(404, "no such order")
                    : ToolboxRoutes.ok(order.paid ? 1 : 0));
        });

        // The device's next gift, if a test queued one, signed with random bytes.
        server.route("/v1/item/gift", request -> {
            Map<String, Deque<JsonObject>> gifts = gifts(server);
            JsonObject gift;
            synchronized (gifts) {
                Deque<JsonObject> queue = gifts.get(request.param("yldid"));
                gift = queue == null ? null : queue.poll();
            }
            if (gift == null) {
                return StandInServer.Reply.json(ToolboxRoutes.ok(null));
            }
            JsonObject data = new JsonObject();
            data.add("item", gift);
            data.addProperty("sign", hex(32));
            return StandInServer.Reply.json(ToolboxRoutes.ok(data));
        });

        // An H5 order: its merchant order number and "tn", the WeChat H5 pay URL.
        server.route("/b", request -> {
            Order order = order(server, request);
            if (order == null) {
                return StandInServer.Reply.json(ToolboxRoutes.fail(404, "no such item"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("responseCode", "A001");
            data.addProperty("mhtOrderNo", order.mhtOrderNo);
            data.addProperty("tn", "weixin://wap/pay?prepayid%3Dwx" + order.mhtOrderNo + "&noncestr=" + hex(16));
            return StandInServer.Reply.json(ToolboxRoutes.ok(data));
        });

        // An H5 order's state: status 1 paid, 0 pending.
        server.route("/b/check", request -> {
            Order order = orders(server).get(request.param("orderNo"));
            if (order == null) {
                return StandInServer.Reply.json(ToolboxRoutes.fail(404, "no such order"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("status", order.paid ? 1 : 0);
            data.addProperty("orderNo", order.mhtOrderNo);
            data.addProperty("itemId", order.itemId);
            return StandInServer.Reply.json(ToolboxRoutes.ok(data));
        });

        server.route("/_standin/pay", request -> {
            Order order = orders(server).get(request.param("order"));
            if (order == null) {
                return StandInServer.Reply.status(404, "no such order");
            }
            order.paid = true;
            return StandInServer.Reply.json("{\"paid\":true}");
        });

        server.route("/_standin/gift", request -> {
            JsonObject gift = new JsonObject();
            gift.addProperty("id", (int) Double.parseDouble(request.param("id")));
            gift.addProperty("item", request.param("item"));
            Map<String, Deque<JsonObject>> gifts = gifts(server);
            synchronized (gifts) {
                gifts.computeIfAbsent(request.param("yldid"), k -> new ArrayDeque<>()).add(gift);
            }
            return StandInServer.Reply.json("{}");
        });
    }
}
