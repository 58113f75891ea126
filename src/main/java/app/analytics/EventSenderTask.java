/*
 * Runs a background loop that drains the event cache. While the network is available, it fetches a
 * batch of cached reports and posts each one synchronously through the event client. A report is
 * deleted from the cache after a 200 response and touched otherwise, so it stays for a later try.
 * The loop sleeps one second after every pass and never sets running back to false, so once
 * started it runs for the life of its thread.
 */
package app.analytics;

import android.content.Context;

import com.milefen.gaming.analytics.ReportRequest;
import com.milefen.gaming.utils.Logger;
import util.NetworkUtil;

import java.util.List;

public class EventSenderTask implements Runnable {
  private EventCache eventStore;
  private EventClient eventClient;
  private boolean running;
  private Logger logger;
  private Context context;

  public EventSenderTask(Context context, EventCache eventStore, EventClient eventClient) {
    this.logger = new Logger(EventSenderTask.class.getSimpleName());
    this.eventStore = eventStore;
    this.eventClient = eventClient;
    this.context = context;
  }

  @Override
  public void run() {
    logger.debugLog("Start event sender service");
    // A second call to run on the same instance returns at once instead of starting another loop.
    if (running) {
      return;
    }
    running = true;
    while (running) {
      try {
        if (NetworkUtil.isNetworkAvailable(context)) {
          // Asks the cache for a batch of 3 cached reports on each pass.
          List<ReportRequest> list = eventStore.fetchEvents(3);
          if (list.size() > 0) {
            logger.infoLog("Dequeue: " + list.size());
          }
          for (ReportRequest event : list) {
            List<EventClient.SendResult> results = eventClient.sendSync(event);
            if (null != results) {
              for (EventClient.SendResult result : results) {
                if (result.getThrowable() == null) {
                  // Only a 200 removes the event. Any other status, such as 500 or even 204, keeps
                  // it and updates its last update time through touchEvent.
                  if (result.getStatusCode() == 200) {
                    int deleteResult = eventStore.deleteEvents(event.getCacheId());
                    logger.debugLog("Event sent success. Remove result: " + deleteResult); // Remove events
                    if (LocalConfigManager.getInstance().isDebugMode()) {
                      if (event.getEvents() != null) {
                        event.getEvents().get(0);
                      }
                    }
                  } else {
                    int updateResult = eventStore.touchEvent(event.getCacheId());
                    logger.warnLog("Event sent failed, response: " + result.getStatusCode() +
                            ". Update last update time, result: " + updateResult);
                  }
                } else {
                  // A thrown error is handled like a bad status: the event stays cached and is
                  // only touched.
                  logger.printStackTrace(result.getThrowable());
                  int updateResult = eventStore.touchEvent(event.getCacheId());
                  logger.warnLog("Event sent failed. Update last update time, result: " + updateResult);
                }
              }

            } else {
              logger.warnLog("results is null");
            }
          }
        } else {
          logger.warnLog("network not available");
        }
      } catch (Throwable e) {
        // Catches everything so one failed pass is reported and the loop carries on after the
        // sleep instead of ending.
        ErrorReporter.report(e, "SenderService");
      }
      // 即使没有事件也阻塞一秒（否则工作线程总是处于激活状态）
      try {
        Thread.sleep(1000); // 阻塞一秒
      } catch (InterruptedException e) {
        // ignore
      }
    }
  }
}
