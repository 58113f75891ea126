package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The stand-in server's header-bidding endpoint, /lanrito/bid, which LanriToLoader's bid request
 * reaches directly (its BidContext.requestUrl names this server).
 *
 * The request's loaders bid in their order: the n-th (from 1) bids n * "step" of the "bid"
 * settings; a bid below "floor" is refused with error code 204. The reply's "data" holds one bid
 * per loader (echoing its network_type and key, with a bid id, a bid token and, for network type
 * 66, the lifetime "expire_ms"); its "wf" ranks the winning bids from the highest down ("sort")
 * and withholds (sends as 0) the prices at the positions listed in "withhold".
 */
class BidRoutes {

    static void register(StandInServer server) {
        server.route("/lanrito/bid", request -> {
            JsonObject settings = server.settings().getAsJsonObject("bid");
            double step = settings.get("step").getAsDouble();
            double floor = settings.get("floor").getAsDouble();
            Set<Integer> withhold = new HashSet<>();
            settings.getAsJsonArray("withhold").forEach(e -> withhold.add(e.getAsInt()));
            String requestId = request.query.get("request_id");
            JsonArray loaders = request.json().getAsJsonArray("loaders");

            JsonArray data = new JsonArray();
            List<JsonObject> winners = new ArrayList<>();
            for (int i = 0; i < loaders.size(); i++) {
                JsonObject loader = loaders.get(i).getAsJsonObject();
                double price = Math.round(step * (i + 1) * 100) / 100.0;
                JsonObject bid = new JsonObject();
                bid.add("network_type", loader.get("network_type"));
                bid.add("key", loader.get("key"));
                bid.add("ad_source_id", loader.get("ad_source_id"));
                if (price < floor) {
                    bid.addProperty("success", false);
                    bid.addProperty("err_code", "204");
                    bid.addProperty("err_msg", "bid " + price + " below floor " + floor);
                } else {
                    String bidId = requestId + "-" + loader.get("ad_source_id").getAsString();
                    bid.addProperty("success", true);
                    bid.addProperty("price", price);
                    bid.addProperty("tp_bid_id", bidId);
                    bid.addProperty("placement_id", request.query.get("placement_id"));
                    bid.addProperty("bid_token", "token-" + bidId);
                    if (loader.get("network_type").getAsInt() == 66) {
                        bid.add("expire_ms", settings.get("expire_ms"));
                    }
                    winners.add(bid);
                }
                data.add(bid);
            }

            winners.sort((a, b) -> Double.compare(b.get("price").getAsDouble(), a.get("price").getAsDouble()));
            JsonArray wf = new JsonArray();
            for (int i = 0; i < winners.size(); i++) {
                JsonObject entry = new JsonObject();
                entry.add("ad_source_id", winners.get(i).get("ad_source_id"));
                entry.add("tp_bid_id", winners.get(i).get("tp_bid_id"));
                entry.addProperty("price", withhold.contains(i) ? 0 : winners.get(i).get("price").getAsDouble());
                entry.addProperty("sort", i);
                wf.add(entry);
            }

            JsonObject reply = new JsonObject();
            reply.add("data", data);
            reply.add("wf", wf);
            return StandInServer.Reply.json(reply);
        });
    }
}
