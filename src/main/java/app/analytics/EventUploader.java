/*
 * Posts one analytics event as JSON to a given URL and wraps the outcome in a SendResult. send is
 * synchronous and blocks on the network call. run calls send and drops its result, so when this
 * class runs as a Runnable the outcome reaches only the logs.
 */
package app.analytics;

import com.milefen.gaming.analytics.ReportRequest;
import com.milefen.gaming.utils.Logger;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class EventUploader implements Runnable {
    private ReportRequest event;
    private String url;
    private Map<EventClient.HeaderKey, Object> headers;
    private static final MediaType jsonType = MediaType.get("application/json; charset=utf-8");

    private Logger logger = new Logger(EventUploader.class.getSimpleName());

    EventUploader(String url, ReportRequest evt, Map<EventClient.HeaderKey, Object> headers) {
        this.url = url;
        this.event = evt;
        this.headers = headers;
    }

    /**
     * @return SendResult, http status code could be 0 if there is a http connect exception occurred.
     */
    EventClient.SendResult send() {
        // A new client is built for each send, with 3-second connect and read timeouts, so an
        // unreachable endpoint fails within seconds instead of hanging.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(3L, TimeUnit.SECONDS).readTimeout(3L, TimeUnit.SECONDS).build();

        okhttp3.Headers.Builder headersBuilder = new okhttp3.Headers.Builder();
        if (headers != null) {
            // Each map key supplies its header name, and a null value is sent as an empty header
            // rather than dropped.
            for (Map.Entry<EventClient.HeaderKey, Object> entry : headers.entrySet())
                headersBuilder.add(entry.getKey().getHeaderName(), (entry.getValue() != null) ? entry.getValue().toString() : "");
        }
        // From here on the name headers means this built header set, which shadows the map field.
        Headers headers = headersBuilder.build();

        RequestBody body = RequestBody.create(jsonType, event.toJson());

        logger.debugLog("Request\nendpoint: %s\nheaders: %s\nbody: %s", url, headers, event.toJson());

        Request request = new Request.Builder().url(url).post(body).headers(headers).build();

        EventClient.SendResult sendResult = null;
        // Stays 0 unless a response arrives, so a connect or timeout failure reports status 0
        // together with the exception.
        int statusCode = 0;
        try {
            Response response = client.newCall(request).execute();
            statusCode = response.code();
            // If reading the body throws, the catch below still records the real status code
            // already received.
            String rsp = (response.body() != null) ? response.body().string() : "";
            sendResult = new EventClient.SendResult(statusCode, rsp, null);
        } catch (Throwable e) {
            sendResult = new EventClient.SendResult(statusCode, null, e);
            logger.errorLog(String.format("fail to send event, response http status code: %s", statusCode));
            logger.printStackTrace(e);
        }
        return sendResult;
    }

    @Override
    public void run() { send(); }
}
