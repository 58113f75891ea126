/*
 * Sets up one bid round by hand: a BidContext with five sources on one example adapter class, a
 * bid URL on the local server, and an adapter registry record that marks one source as already
 * holding a won bid. It then starts LanriToLoader, waits for onFinish, and reads the server's
 * request log to print the bid_req the loader posted.
 */
package lanrito;

import com.anythink.core.api.c_2;
import com.galvarel.example.ExampleRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import callback.BidCallback;
import model.AdapterWrapper;
import model.BidContext;
import model.BidResponse;
import model.BidSource;
import model.SourceRecord;
import registry.AdapterRegistry;

/**
 * Plays the mediation SDK's part for one header-bidding round of LanriToLoader against the
 * stand-in server's bid endpoint.
 */
public class BidExample {

    /** The adapter of a network whose SDK is in the example app. */
    public static class ExampleNetwork extends c_2 {
    }

    public static void run() throws Exception {
        // Every source names its adapter by class name, so ExampleNetwork's fully qualified name
        // is what the round sees for all five.
        String network = ExampleNetwork.class.getName();
        BidContext ctx = new BidContext();
        ctx.appContext = RuntimeEnvironment.getApplication();
        ctx.adType = 4;
        ctx.placementId = "b000splash";
        // The time suffix gives each run a new request id, and the registry record below is keyed
        // on it.
        ctx.requestId = "example-" + System.currentTimeMillis();
        // Uses the same port property as ExampleRun.received, so the bid post and the log come
        // from one server.
        ctx.requestUrl = "http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/lanrito/bid";
        ctx.sources = Arrays.asList(
                new BidSource("interstitial-1", 6, network, "u6", true, 0, 60000),
                new BidSource("rewarded-1", 32, network, "u32", true, 0, 60000),
                new BidSource("direct-1", 66, network, "u66", true, 0, 60000),
                new BidSource("native-1", 1, network, "u1", true, 0, 60000),
                new BidSource("other-1", 99, network, "u99", true, 0, 60000));
        ctx.reportEnabled = true;
        // Every source gets an empty parameter map.
        ctx.paramsBuilder = (requestId, placementId, bidSource) -> new HashMap<>();

        // The mediation SDK's record of the rewarded source: its adapter is ready with an ad that
        // an earlier bid won, and that bid is the one the round reports as held.
        BidResponse earlier = new BidResponse();
        earlier.adSourceId = "rewarded-1";
        earlier.tpBidId = "earlier-rewarded-1";
        // Expires 60 s after setup, so it stays valid through a round that the wait below caps at
        // 10 s.
        earlier.expireAt = System.currentTimeMillis() + 60000;
        // A separate BidSource with the same id as ctx.sources.get(1) carries the earlier
        // response, while the record is stored under the list's own instance.
        BidSource loaded = new BidSource("rewarded-1", 32, network, "u32", true, 0, 60000);
        loaded.setBidResponse(earlier);
        // sources.get(1) is "rewarded-1", matching earlier.adSourceId.
        AdapterRegistry.getInstance().putRecord(ctx.requestId, ctx.sources.get(1),
                new SourceRecord(new AdapterWrapper(true, true, new AdapterWrapper.AdObject(loaded))));

        // Only onFinish sets it, and the callback is told the round's end once.
        boolean[] finished = {false};
        LanriToLoader loader = new LanriToLoader(ctx);
        loader.setDebug(true);
        loader.startRequest(new BidCallback() {
            public void onSuccess(List<BidSource> successBids) {
                for (BidSource s : successBids) {
                    System.out.println("[game] bid won: " + s.getAdSourceId() + " price " + s.getPrice());
                }
            }

            public void onFailure(List<BidSource> failedBids) {
                for (BidSource s : failedBids) {
                    System.out.println("[game] bid failed: " + s.getAdSourceId() + ": " + s.getErrorMsg());
                }
            }

            public void onFinish() {
                finished[0] = true;
            }
        });
        // Waits up to 10 s; the log is read whether or not the round finished.
        ExampleRun.await(() -> finished[0], 10000);
        JSONArray requests = new JSONArray(ExampleRun.received());
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            // The log holds every request the server has seen, so only bid posts are picked out;
            // their body is a JSON string that is parsed again to reach bid_req.
            if (request.getString("path").equals("/lanrito/bid")) {
                System.out.println("[game] bids held that the round reported: " + new JSONObject(request.getString("body")).get("bid_req"));
            }
        }
    }
}
