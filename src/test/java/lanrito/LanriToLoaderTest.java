/*
 * Runs LanriToLoader header-bidding rounds against the test host's /lanrito/bid endpoint and
 * inspects the callbacks, the sources' prices and error messages, and BidPriceCache. The rounds
 * counter makes every ad source id and request id unique, so cache entries from earlier tests
 * never match. round waits for onFinish, and Recorder keeps the order of callbacks so tests can
 * check that success comes before failure, which comes before finish, and that nothing follows.
 */
package lanrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.c_2;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import callback.BidCallback;
import model.BidContext;
import model.BidResponse;
import model.BidSource;
import testsupport.TestHost;

/**
 * LanriToLoader's header-bidding round, played as the mediation SDK drives it, against the
 * stand-in server's /lanrito/bid (whose n-th loader bids n * 0.5 and the first, below the floor
 * 1.0, is refused).
 */
@RunWith(RobolectricTestRunner.class)
public class LanriToLoaderTest {
    /**
     * Shared by source and loader, so ids and request ids stay unique for the life of the JVM.
     */
    private static int rounds;

    /** A network adapter whose SDK is in the app. */
    public static class NetA extends c_2 {
    }

    /** Records the round's callbacks in the order they come. */
    static class Recorder implements BidCallback {
        /**
         * Synchronized because callbacks can come from the loader's threads while the test polls.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        List<BidSource> successes;
        List<BidSource> failures;

        public void onSuccess(List<BidSource> successBids) {
            // Copied so that later changes to the loader's own list do not alter what was
            // recorded.
            successes = new ArrayList<>(successBids);
            calls.add("success");
        }

        public void onFailure(List<BidSource> failedBids) {
            failures = new ArrayList<>(failedBids);
            calls.add("failure");
        }

        public void onFinish() {
            calls.add("finish");
        }
    }

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        // Keeps the appId of an earlier init, if any, and otherwise uses a test id.
        ATSDK.init(RuntimeEnvironment.getApplication(), ATSDK.appId == null ? "a_bid_test" : ATSDK.appId, ATSDK.appKey);
    }

    private static BidSource source(int type, String adapter, String unitId) {
        // Ids take the form src<n>_<type>; for example, the third source made, of type 32, gets
        // "src3_32".
        return new BidSource("src" + (++rounds) + "_" + type, type, adapter, unitId, true, 0, 60000);
    }

    private static BidSource source(int type) {
        return source(type, NetA.class.getName(), "unit" + type);
    }

    private static LanriToLoader loader(BidSource... sources) {
        BidContext ctx = new BidContext();
        ctx.appContext = RuntimeEnvironment.getApplication();
        ctx.adType = 4;
        ctx.placementId = "b_bid_test";
        ctx.requestId = "req" + (++rounds);
        // Points the loader at the test host's own port.
        ctx.requestUrl = "http://127.0.0.1:" + TestHost.port() + "/lanrito/bid";
        ctx.sources = Arrays.asList(sources);
        ctx.reportEnabled = true;
        // Every source gets an empty map of extra request parameters.
        ctx.paramsBuilder = (requestId, placementId, bidSource) -> new HashMap<>();
        LanriToLoader loader = new LanriToLoader(ctx);
        loader.setDebug(true);
        return loader;
    }

    private static Recorder round(LanriToLoader loader) {
        Recorder recorder = new Recorder();
        loader.startRequest(recorder);
        // A round is done only when onFinish arrives; the test fails if that takes more than 10
        // seconds.
        assertTrue(TestHost.await(() -> recorder.calls.contains("finish"), 10000));
        return recorder;
    }

    private static BidResponse cachedBid(BidSource source, long expireAt) {
        BidResponse bid = new BidResponse();
        bid.networkType = source.getNetworkType();
        bid.adSourceId = source.getAdSourceId();
        bid.tpBidId = "earlier-" + source.getAdSourceId();
        bid.success = true;
        // Price 9 and the "earlier-" bid id make the cached response easy to tell apart from a
        // fresh one.
        bid.price = 9;
        bid.expireAt = expireAt;
        BidPriceCache.getInstance().putBidResponse(source.getAdSourceId(), bid);
        return bid;
    }

    @Test
    public void roundRanksWinningBidsListsTheRefusedOneAndReportsOnce() {
        // In request order the bids are 0.5 (refused, below the floor of 1.0), then 1.0, 1.5, 2.0
        // and 2.5 for a, b, c and d.
        BidSource refused = source(6), a = source(32), b = source(66), c = source(1), d = source(14);
        Recorder recorder = round(loader(refused, a, b, c, d));

        assertEquals(Arrays.asList("success", "failure", "finish"), recorder.calls);
        // Winners are ranked by price, highest first: d 2.5, c 2.0, b 1.5, a 1.0.
        assertEquals(Arrays.asList(d, c, b, a), recorder.successes);
        assertEquals(2.5, d.getPrice(), 0);
        // The bid is expected to expire about 600000 ms from now, give or take 5 s.
        assertEquals(600000, b.getBidResponse().expireAt - System.currentTimeMillis(), 5000);
        assertEquals(Collections.singletonList(refused), recorder.failures);
        // The refused source carries the server's code 204 and message in this format.
        assertEquals("errorCode:[204],errorMsg:[bid 0.5 below floor 1.0]", refused.getErrorMsg());
    }

    @Test
    public void networksWithoutHeadBiddingFailAtOnceWithTheirMessages() {
        // Type 99 has no header bidding, the adapter class of noSdk does not exist, and noUnit has
        // an empty unit id.
        BidSource unsupported = source(99), noSdk = source(6, "missing.NetworkAdapter", "u"),
                noUnit = source(13, NetA.class.getName(), "");
        Recorder recorder = round(loader(unsupported, noSdk, noUnit));

        // With no bids at all, no success callback is made.
        assertEquals(Arrays.asList("failure", "finish"), recorder.calls);
        assertEquals(Arrays.asList(unsupported, noSdk, noUnit), recorder.failures);
        assertTrue(unsupported.getErrorMsg().startsWith("This network don't support head bidding"));
        assertEquals("There is no Network SDK.", noSdk.getErrorMsg());
        assertEquals("NetA is initializing.", noUnit.getErrorMsg());
    }

    @Test
    public void withheldWaterfallPricesAreFilledAtHeadMiddleAndTail() throws Exception {
        // Posting an empty object returns the current settings, and their bid part is kept so it
        // can be restored.
        JSONObject saved = new JSONObject(TestHost.control("/_standin/settings", "{}")).getJSONObject("bid");
        // The waterfall runs from the highest price to the lowest, so withheld indexes 0, 2 and 4
        // are p25, p15 and p05.
        TestHost.control("/_standin/settings", "{\"bid\":{\"step\":0.5,\"floor\":0,\"expire_ms\":60000,\"withhold\":[0,2,4]}}");
        try {
            BidSource p05 = source(6), p10 = source(32), p15 = source(1), p20 = source(14), p25 = source(66);
            round(loader(p05, p10, p15, p20, p25));
            BidPriceCache cache = BidPriceCache.getInstance();

            // The withheld head is filled with Integer.MAX_VALUE, 2147483647, as a double.
            assertEquals(2.147483647E9, cache.getPrice(p25), 0);
            assertEquals(1.5, cache.getPrice(p15), 0);
            assertEquals(0.5, cache.getPrice(p05), 0);
            // The withheld middle entry also records its neighbours' prices, 2.0 above and 1.0
            // below.
            PriceInfo middle = cache.findPriceInfo(p15);
            assertEquals(2.0, middle.prevPrice, 0);
            assertEquals(1.0, middle.nextPrice, 0);
            // A price that was not withheld leaves no price info.
            assertNull(cache.findPriceInfo(p20));
        } finally {
            TestHost.control("/_standin/settings", "{\"bid\":" + saved + "}");
        }
    }

    @Test
    public void aReplyWithoutDataFailsItsSourcesAndASourceWithoutABidHasNoPrice() throws Exception {
        // A server whose reply holds only an empty wf list and no bid data; port 0 takes any free
        // port.
        HttpServer wfOnly = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        wfOnly.createContext("/", exchange -> {
            byte[] reply = "{\"wf\":[]}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        wfOnly.start();
        BidSource source = source(6);
        LanriToLoader loader = loader(source);
        // The request URL is replaced after construction, so this loader talks to that server.
        loader.requestUrl = "http://127.0.0.1:" + wfOnly.getAddress().getPort() + "/lanrito/bid";
        try {
            assertEquals(Arrays.asList("failure", "finish"), round(loader).calls);
        } finally {
            wfOnly.stop(0);
        }
        // updatePrice on a source that never received price info must not create one.
        BidPriceCache.getInstance().updatePrice(source, 1.0);
        assertNull(BidPriceCache.getInstance().findPriceInfo(source));
    }

    @Test
    public void directBidSurvivesInThePersistentCacheOthersOnlyInMemory() {
        BidSource refused = source(6), direct = source(66), other = source(32);
        round(loader(refused, direct, other));
        BidPriceCache cache = BidPriceCache.getInstance();
        // Emptying the in-memory map makes getBidResponse fall back to the persistent store, where
        // only the type 66 bid is kept.
        cache.bidResponses.clear();

        BidResponse readBack = cache.getBidResponse(direct.getAdSourceId(), 66);
        assertEquals(direct.getBidResponse().tpBidId, readBack.tpBidId);
        assertEquals(direct.getBidResponse().expireAt, readBack.expireAt);
        assertFalse(readBack.isExpired());
        assertNull(cache.getBidResponse(other.getAdSourceId(), 32));
    }

    @Test
    public void expiredCachedBidDoesNotSaveARefusedSource() {
        BidSource refused = source(66), winner = source(6);
        // The cached bid expired one millisecond ago.
        cachedBid(refused, System.currentTimeMillis() - 1);
        Recorder recorder = round(loader(refused, winner));

        // The expired bid is not used, so the source that the server refused stays a failure with
        // no response.
        assertEquals(Collections.singletonList(refused), recorder.failures);
        assertNull(refused.getBidResponse());
        // After the in-memory map is emptied, the persistent store turns out to hold nothing for
        // the source either.
        BidPriceCache.getInstance().bidResponses.clear();
        assertNull(BidPriceCache.getInstance().getBidResponse(refused.getAdSourceId(), 66));
    }

    @Test
    public void timeoutFinishesWithCachedBidsOrFailuresAndALateReplyChangesNothing() throws Exception {
        BidSource cached = source(6), late = source(32), later = source(1);
        // A bid cached for this source that is still valid for 60 s.
        BidResponse earlier = cachedBid(cached, System.currentTimeMillis() + 60000);
        LanriToLoader loader = loader(cached, late, later);
        Recorder recorder = new Recorder();
        loader.startRequest(recorder);
        // The timeout fires right after start, before the server has replied.
        loader.onTimeout();

        assertEquals(Arrays.asList("success", "failure", "finish"), recorder.calls);
        assertEquals(Collections.singletonList(cached), recorder.successes);
        // The cached response object is reported as it is, not copied or replaced.
        assertSame(earlier, cached.getBidResponse());
        assertEquals(new HashSet<>(Arrays.asList(late, later)), new HashSet<>(recorder.failures));
        assertEquals("Bid request error.", late.getErrorMsg());
        // The reply still arrives: its withheld price (the tail, "late") is cached first.
        assertTrue(TestHost.await(() -> BidPriceCache.getInstance()
                .getPriceInfo(loader.requestId + "-" + late.getAdSourceId(), late.getAdSourceId()) != null, 10000));
        // Gives the late reply time to cause any further callbacks; none may follow the three
        // already recorded.
        Thread.sleep(200);
        assertEquals(3, recorder.calls.size());
        assertNull(late.getBidResponse());
        assertEquals("Bid request error.", late.getErrorMsg());
    }
}
