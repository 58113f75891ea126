package standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's analytics endpoints: the heartbeat and the event report.
 */
class AnalyticsRoutes {

    static void register(StandInServer server) {
        // The heartbeat answers with the server's clock, the device's first-seen time and the
        // settings the server was started with (ad networks and units, cloud config...).
        server.route("/v1/heartbeat", request -> {
            // A run or a test can make heartbeats fail with this HTTP status.
            int failWith = server.settings().has("heartbeat_status") ? server.settings().get("heartbeat_status").getAsInt() : 0;
            if (failWith != 0) {
                return StandInServer.Reply.status(failWith, "unavailable");
            }
            Map<String, Long> firstSeen = server.state("first_seen", HashMap::new);
            String device = request.param("yldid");
            long now = System.currentTimeMillis();
            long atime;
            synchronized (firstSeen) {
                atime = firstSeen.computeIfAbsent(String.valueOf(device), k -> now);
            }
            JsonObject settings = server.settings();
            JsonObject data = new JsonObject();
            data.addProperty("interval", settings.has("interval") ? settings.get("interval").getAsInt() : 60);
            data.addProperty("debug", settings.has("debug") && settings.get("debug").getAsBoolean());
            data.addProperty("atime", atime);
            data.addProperty("stime", now);
            for (String key : new String[]{"ad_networks", "ad_units", "cloud_config", "ab_test", "version_update"}) {
                if (settings.has(key)) data.add(key, settings.get(key));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "ok");
            reply.addProperty("code", 0);
            reply.addProperty("msg", "");
            reply.add("data", data);
            return StandInServer.Reply.json(reply);
        });
        // Reports are kept in the received list; the reply only acknowledges them.
        server.route("/v1/report", request -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.addProperty("received", request.json().has("data") ? request.json().get("data").getAsJsonArray().size() : 0);
            return StandInServer.Reply.json(reply);
        });
    }
}
