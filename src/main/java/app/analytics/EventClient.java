/*
 * Sends analytics reports three ways. sendEvent only logs the report and enqueues it in the event
 * cache, where a background sender picks it up later. sendAsync posts on a single worker thread
 * and passes each endpoint's outcome to a callback. sendSync posts on the caller's thread and
 * returns one result per endpoint. Every post is built and run by an EventPostTask, which picks
 * the endpoint and header values.
 */
package app.analytics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milefen.gaming.ServerConfig;
import com.milefen.gaming.analytics.ReportRequest;
import com.milefen.gaming.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventClient {
  /**
   * Heartbeat reports are posted here, and every other message type goes to the report URL from
   * the local config.
   */
  static final String HEARTBEAT_URL = ServerConfig.baseUrl + "/v1/heartbeat";
  private Logger logger;
  private Gson gson = new GsonBuilder().setPrettyPrinting().create();
  private EventCache eventStore;
  /**
   * A single thread, so async posts run one at a time in the order they were submitted.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();

  static {
    new HashMap<String, Integer>().put(LocalConfigManager.getInstance().getReportUrl(), 0);
  }

  public EventClient(EventCache eventStore) {
    this.logger = new Logger(EventClient.class.getSimpleName());
    this.eventStore = eventStore;
  }

  public void sendEvent(ReportRequest event) {
    logger.debugLog(String.format("%s: %s", event.getMessageType(), gson.toJson(event)));
    eventStore.enqueue(event);
  }

  public void sendAsync(ReportRequest event, ResponseCallback callback) {
    // A null event is dropped without a call to the callback.
    if (event != null) {
      logger.debugLog(String.format("%s: %s", event.getMessageType(), gson.toJson(event)));
      EventPostTask sender = new EventPostTask(event, callback);
      executor.execute(sender);
    }
  }

  public List<SendResult> sendSync(ReportRequest event) {
    if (event != null) {
      logger.debugLog(event.toJson());
      EventPostTask sender = new EventPostTask(event);
      return sender.sendAll();
    }
    // Returns null rather than an empty list when the event is null, so callers must check before
    // iterating.
    return null;
  }

  /**
   * This callback is executed in a separate thread.
   */
  public interface ResponseCallback {
    void onResponse(int statusCode, String body);
    void onError(Throwable error);
  }

  /**
   * Outcome of posting to one endpoint; a non-null throwable marks a post that failed instead of
   * producing a response.
   */
  public static class SendResult {
    private Integer statusCode;
    private String body;
    private Throwable throwable;

    public SendResult(Integer statusCode, String body, Throwable throwable) {
      this.statusCode = statusCode;
      this.body = body;
      this.throwable = throwable;
    }

    public String getBody() {
      return body;
    }

    public int getStatusCode() {
      return statusCode;
    }

    public Throwable getThrowable() {
      return throwable;
    }

    @Override
    public String toString() {
      return "SyncEventSentResult{" +
          "statusCode=" + statusCode +
          ", body='" + body + '\'' +
          ", throwable=" + throwable +
          '}';
    }
  }

  // Helper enum for managing header keys
  enum HeaderKey {
    /**
     * Keys for the extra values EventPostTask attaches to each post; each carries the header name
     * it is sent under.
     */
    EVENT_BUCKET("X-GALNOVIO-EVENT-BUCKET"),
    EVENT_CATEGORY("X-GALNOVIO-EVENT-CATEGORY"),
    DEBUG_MODE("X-GALNOVIO-DEBUG-MODE");

    HeaderKey(String headerName) {
      this.headerName = headerName;
    }

    public String getHeaderName() {
      return this.headerName;
    }

    private String headerName;
  }

}
