/*
 * Prepares and carries out the post of one report. The constructor stores the endpoint on the
 * request, chosen by message type, and fills a map of header values: a fixed bucket, a category
 * chosen by the request's concrete class, and a debug flag. sendAll builds one EventUploader per
 * endpoint and collects their results in order. run does the same on a worker thread and hands
 * each result to the callback, reporting anything thrown instead of letting it escape the
 * executor.
 */
package app.analytics;

import com.milefen.gaming.GameSDK;
import com.milefen.gaming.analytics.ErrorReport;
import com.milefen.gaming.analytics.EventCategory;
import com.milefen.gaming.analytics.EventReport;
import com.milefen.gaming.analytics.EventTracker;
import com.milefen.gaming.analytics.GenericReport;
import com.milefen.gaming.analytics.ReportRequest;
import com.milefen.gaming.analytics.ReportType;
import com.milefen.gaming.utils.Logger;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EventPostTask implements Runnable {
  private List<String> endpoints = new ArrayList<>();
  private ReportRequest request;
  private EventClient.ResponseCallback callback;
  private Map<EventClient.HeaderKey, Object> extras;
  private Logger logger = new Logger(EventClient.class.getSimpleName());

  EventPostTask(ReportRequest request) {
    // Used by sendSync, which reads the returned results, so no callback is needed; the null
    // extras map is replaced with a new one below.
    this(request, null, null);
  }

  EventPostTask(ReportRequest request, EventClient.ResponseCallback callback) {
    this(request, new HashMap<EventClient.HeaderKey, Object>(), callback);
  }

  private EventPostTask(ReportRequest request,
                        Map<EventClient.HeaderKey, Object> extras,
                        EventClient.ResponseCallback callback) {
    // Must come first, because it writes the endpoint onto the request, and the next line reads it
    // back from there.
    setEndpoint(request);
    this.endpoints.add(request.getEndpoint());
    if(this.endpoints.size() == 0 ) {
      throw new InvalidParameterException("Endpoint not set");
    }
    this.request = request;
    this.callback = callback;
    this.extras = extras;
    if (extras == null) {
      this.extras = new HashMap<>();
    }

    // 路由
    this.extras.put(EventClient.HeaderKey.EVENT_BUCKET, "publisher");

    // A heartbeat gets a category only when it is an EventReport; any other heartbeat class leaves
    // the category unset.
    if (ReportType.HEARTBEAT.matches(request.getMessageType())) {
      if (request instanceof EventReport) {
        this.extras.put(EventClient.HeaderKey.EVENT_CATEGORY, EventCategory.AppEvent.toString());
      }
    } else {
      // 消息分类
      if (request instanceof ErrorReport) {
        // The checks run in this order, so a request matching several classes takes the first
        // category. A request matching none gets no category.
        this.extras.put(EventClient.HeaderKey.EVENT_CATEGORY, EventCategory.ErrorEvent.toString());
      } else if (request instanceof EventReport) {
        this.extras.put(EventClient.HeaderKey.EVENT_CATEGORY, EventCategory.AppEvent.toString());
      } else if (request instanceof GenericReport) {
        this.extras.put(EventClient.HeaderKey.EVENT_CATEGORY, EventCategory.AdEvent.toString());
      } else if (request instanceof EventTracker) {
        this.extras.put(EventClient.HeaderKey.EVENT_CATEGORY, EventCategory.GameEvent.toString());
      }
    }
    // The debug flag is 1 when local debug mode, SDK logging or a debug build is on, and 0
    // otherwise.
    if (LocalConfigManager.getInstance().isDebugMode() || GameSDK.isLoggable()
        || GameSDK.isdebugApk()) {
      this.extras.put(EventClient.HeaderKey.DEBUG_MODE, 1);
    } else {
      this.extras.put(EventClient.HeaderKey.DEBUG_MODE, 0);
    }
  }

  private void setEndpoint(ReportRequest request) {
    // A missing message type only produces a warning; an endpoint is still chosen below.
    if (request.getMessageType() == null) {
      logger.warnLog("MessageType not found for " + request);
    }
    if(ReportType.HEARTBEAT.matches(request.getMessageType())) {
      request.setEndpoint(EventClient.HEARTBEAT_URL);
    } else {
      request.setEndpoint(LocalConfigManager.getInstance().getReportUrl());
    }
  }

  List<EventClient.SendResult> sendAll() {
    List<EventClient.SendResult> results = new ArrayList<>();
    for(String endpoint: endpoints){
      EventUploader uploader = new EventUploader(endpoint, request, extras);
      results.add(uploader.send());
    }
    return results;
  }

  @Override
  public void run() {
    try {
      List<EventClient.SendResult> results = sendAll();
      // Without a callback the results are discarded. With one, results with no throwable go to
      // onResponse and the rest go to onError.
      for (EventClient.SendResult result: results) {
        if (callback != null) {
          if (result.getThrowable() == null) {
            callback.onResponse(result.getStatusCode(), result.getBody());
          } else {
            callback.onError(result.getThrowable());
          }
        }
      }
    } catch (Throwable e) {
      // Catches everything so a failure is reported under the tag "JSONSender" rather than ending
      // unseen on the executor thread.
      ErrorReporter.report(e, "JSONSender");
    }
  }
}
