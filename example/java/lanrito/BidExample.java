package lanrito;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.c_2;
import com.galvarel.example.ExampleRun;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import callback.BidCallback;
import model.BidContext;
import model.BidSource;

/**
 * Plays the mediation SDK's part for one header-bidding round of LanriToLoader against the
 * stand-in server's bid endpoint.
 */
public class BidExample {

    /** The adapter of a network whose SDK is in the example app. */
    public static class ExampleNetwork extends c_2 {
    }

    public static void run() throws Exception {
        if (ATSDK.context == null) {
            ATSDK.init(RuntimeEnvironment.getApplication(), "a000example", "example-ad-key");
        }
        String network = ExampleNetwork.class.getName();
        BidContext ctx = new BidContext();
        ctx.appContext = RuntimeEnvironment.getApplication();
        ctx.adType = 4;
        ctx.placementId = "b000splash";
        ctx.requestId = "example-" + System.currentTimeMillis();
        ctx.requestUrl = "http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/lanrito/bid";
        ctx.sources = Arrays.asList(
                new BidSource("interstitial-1", 6, network, "u6", true, 0, 60000),
                new BidSource("rewarded-1", 32, network, "u32", true, 0, 60000),
                new BidSource("direct-1", 66, network, "u66", true, 0, 60000),
                new BidSource("native-1", 1, network, "u1", true, 0, 60000),
                new BidSource("other-1", 99, network, "u99", true, 0, 60000));
        ctx.reportEnabled = true;
        ctx.paramsBuilder = (requestId, placementId, bidSource) -> new HashMap<>();

        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        LanriToLoader loader = new LanriToLoader(ctx);
        loader.setDebug(true);
        loader.startRequest(new BidCallback() {
            public void onSuccess(List<BidSource> successBids) {
                calls.add("success");
                for (BidSource s : successBids) {
                    System.out.println("[game] bid won: " + s.getAdSourceId() + " price " + s.getPrice()
                            + " bid id " + s.getBidResponse().networkFirmId);
                }
            }

            public void onFailure(List<BidSource> failedBids) {
                calls.add("failure");
                for (BidSource s : failedBids) {
                    System.out.println("[game] bid failed: " + s.getAdSourceId() + ": " + s.getErrorMsg());
                }
            }

            public void onFinish() {
                calls.add("finish");
            }
        });
        ExampleRun.await(() -> calls.contains("finish"), 10000);
        System.out.println("[game] bid round callbacks: " + calls);
        BidPriceCache cache = BidPriceCache.getInstance();
        for (BidSource s : ctx.sources) {
            PriceInfo info = s.getBidResponse() == null ? null : cache.findPriceInfo(s);
            if (info != null) {
                System.out.println("[game] cached waterfall price of " + s.getAdSourceId() + ": " + info.price
                        + " (between " + info.prevPrice + " and " + info.nextPrice + ")");
            }
        }
        System.out.println("[game] cached direct bid: " + cache.getBidResponse("direct-1", 66).toJsonString());
    }
}
