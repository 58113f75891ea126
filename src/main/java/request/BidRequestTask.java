/*
 * Builds and sends one round's bid request and reports its single outcome to a BidRequestCallback.
 * execute serialises every loader's request entry, wraps the entries with the already-serialised
 * waterfall and held bids, and appends the prepared query string to requestUrl. Failures carry a
 * string code: "-1" for a body that cannot be built, a network error or an unreadable body, "-2"
 * for a reply that is not a JSON object, and the HTTP status for any status other than 200.
 */
package request;

import com.anythink.core.api.o_2;
import com.anythink.core.common.b.i_2;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import loader.BidLoader;
import network.BidRequestCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The bid request of one round: a POST to requestUrl with the request parameters as its query and
 * a JSON body of the loaders, the last waterfall (wf) and the bids held (bid_req). The reply's
 * JSON object goes to onSuccess; a failed call, a status other than 200 or a body that is not a
 * JSON object goes to onError, a cancelled call to onCancel. Callbacks run on OkHttp's thread.
 */
public class BidRequestTask {
    private static final MediaType jsonType = MediaType.get("application/json; charset=utf-8");

    private final String requestUrl;
    private final String requestId;
    private final String placementId;
    private final List<BidLoader> bidLoaders;
    /**
     * A ready query string appended unchanged after '?' or '&'; nothing here encodes it.
     */
    private final String requestParams;
    /**
     * wf and bidReq must be JSON array text, since execute parses them back into arrays.
     */
    private final String wf;
    private final String bidReq;

    public BidRequestTask(String requestUrl, String requestId, String placementId, List<BidLoader> bidLoaders,
                          String requestParams, String wf, String bidReq) {
        this.requestUrl = requestUrl;
        this.requestId = requestId;
        this.placementId = placementId;
        this.bidLoaders = bidLoaders;
        this.requestParams = requestParams;
        this.wf = wf;
        this.bidReq = bidReq;
    }

    /**
     * Sends the request once; retryCount is not used.
     */
    public void execute(int retryCount, BidRequestCallback callback) {
        Request request;
        try {
            JSONArray loaders = new JSONArray();
            for (BidLoader bidLoader : bidLoaders) {
                loaders.put(bidLoader.toRequestJson());
            }
            JSONObject body = new JSONObject();
            body.put("loaders", loaders);
            // Text that is not a JSON array throws here and fails with "-1" before anything is
            // sent.
            body.put("wf", new JSONArray(wf));
            body.put("bid_req", new JSONArray(bidReq));
            // A url without '?' gets '?' plus the params; one that already has a query gets '&'
            // plus the params.
            String url = requestUrl + (requestUrl.contains("?") ? "&" : "?") + requestParams;
            request = new Request.Builder().url(url).post(RequestBody.create(jsonType, body.toString())).build();
        } catch (JSONException e) {
            // This failure is reported synchronously on the caller's thread, unlike the network
            // outcomes below.
            fail(callback, "-1", String.valueOf(e));
            return;
        }

        // A new client is built for each request, with 5-second connect and read limits; a server
        // slower than that ends in onFailure with "-1".
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5L, TimeUnit.SECONDS).readTimeout(5L, TimeUnit.SECONDS).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call cancelled through OkHttp reports onCancel instead of an error.
                if (call.isCanceled()) {
                    callback.onCancel();
                } else {
                    fail(callback, "-1", String.valueOf(e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including the early
                // returns.
                try (Response r = response) {
                    String body = r.body() != null ? r.body().string() : "";
                    // Only exactly 200 counts as success; a 204 or a 500 fails with its status as
                    // the code and the body as the message.
                    if (r.code() != 200) {
                        fail(callback, String.valueOf(r.code()), body);
                        return;
                    }
                    JSONObject result;
                    try {
                        // A JSON array or an empty body fails here as well, with code "-2".
                        result = new JSONObject(body);
                    } catch (JSONException e) {
                        fail(callback, "-2", "not a JSON object: " + body);
                        return;
                    }
                    callback.onSuccess(result);
                } catch (IOException e) {
                    fail(callback, "-1", String.valueOf(e));
                }
            }
        });
    }

    private void fail(BidRequestCallback callback, String code, String msg) {
        // The log line names the request id, placement, code and message, and onError then
        // receives the same code and message.
        i_2.d().j("LanriTo", "bid request " + requestId + " for " + placementId + " failed: " + code + " " + msg);
        callback.onError(code, new o_2(code, msg));
    }
}
