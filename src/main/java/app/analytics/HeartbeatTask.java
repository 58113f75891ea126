/*
 * Drives a repeating heartbeat and decides when the background event sender starts. run sends the
 * first heartbeat asynchronously, and starts the sender at once if a non-zero act time is already
 * stored. Each heartbeat's response or error schedules the next one on a Timer. The delay is the
 * configured interval, or 10 seconds while the act time is still null or zero. Before that, the
 * sender starts after the first 200 response or after three failed heartbeats. The first success
 * calls listener.onFirstHeartbeatSuccess directly, so setListener belongs before run.
 */
package app.analytics;

import android.content.Context;

import com.milefen.gaming.analytics.HeartbeatResponse;
import com.milefen.gaming.analytics.HeartbeatResponseData;
import com.milefen.gaming.analytics.HeartbeatTracker;
import com.milefen.gaming.utils.Logger;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatTask implements Runnable {

  private Context context;
  private HeartbeatListener listener;
  private Timer timer;
  private EventClient eventClient;
  private EventSenderTask senderTask;
  private Logger logger;

  /**
   * Becomes true once the first 200 response is handled, and later successes then skip the sender
   * start and the first-success callback.
   */
  private boolean firstSucceeded = false;
  private boolean senderStarted;

  public HeartbeatTask(Context context, EventCache eventStore, EventClient eventClient) {
    senderStarted = false;
    this.context = context;
    this.eventClient = eventClient;
    timer = new Timer();
    senderTask = new EventSenderTask(context, eventStore, eventClient);
    logger = new Logger(HeartbeatTask.class.getSimpleName());
  }

  private void sendHeartbeat() {
    HeartbeatTracker event = new HeartbeatTracker(context);
    // These callbacks run on the event client's single worker thread, so response handling and
    // scheduling happen there rather than on the timer thread.
    eventClient.sendAsync(event, new EventClient.ResponseCallback() {
      @Override
      public void onResponse(int statusCode, String body) {
        int heartbeatInterval = LocalConfigManager.getInstance().getHeartbeatInterval();
        if (statusCode == 200) {
          try {
            // Read before handleResponse, which passes the response to the config, so the check
            // below uses the act time stored before this response.
            Long actTime = LocalConfigManager.getInstance().getActTime();
            handleResponse(body);
            if (!firstSucceeded) {
              if ((actTime == null || actTime == 0) && !senderStarted) {
                senderStarted = true;
                new Thread(senderTask).start();
              }
              listener.onFirstHeartbeatSuccess();
              firstSucceeded = true;
            }
          } catch (Exception e) {
            // If handling the body throws, firstSucceeded stays false, so the next 200 retries the
            // first-success steps. The next heartbeat is still scheduled below.
            e.printStackTrace();
            logger.printStackTrace(e);
            ErrorReporter.report(e, "Bootstrap");
          }
        } else {
          logger.errorLog("Response error. StatusCode: " + statusCode + "; Body: " + body);
          // 如果初始化还未完成，加快心跳
          if (LocalConfigManager.getInstance().getActTime() == null ||
              LocalConfigManager.getInstance().getActTime() == 0) {
            heartbeatInterval = 10;
            // failureCount is static, so it is shared by every instance. It counts only failures
            // while the act time is null or zero; for example, two error statuses and then one
            // thrown error start the sender on the third.
            if (!senderStarted && ++failureCount >= 3) {
              senderStarted = true;
              new Thread(senderTask).start();
            }
          }
        }
        // Reached on every branch of onResponse, so each heartbeat leads to the next one; for
        // example, an interval of 10 schedules the next in 10000 ms.
        scheduleNext(heartbeatInterval);
      }

      @Override
      public void onError(Throwable error) {
        logger.errorLog("Fail to send heartbeat event. " + error);
        int heartbeatInterval = LocalConfigManager.getInstance().getHeartbeatInterval();
        if (LocalConfigManager.getInstance().getActTime() == null ||
            LocalConfigManager.getInstance().getActTime() == 0) {
          heartbeatInterval = 10;
          if (!senderStarted && ++failureCount >= 3) {
            senderStarted = true;
            new Thread(senderTask).start();
          }
        }
        scheduleNext(heartbeatInterval);
      }
    });
  }

  /**
   * Schedule next heartbeat.
   *
   * @param seconds heartbeat interval
   */
  private void scheduleNext(int seconds) {
    // Each heartbeat schedules a single one-shot task. The Timer runs it on its own thread, which
    // hands the next post to sendAsync.
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        sendHeartbeat();
      }
    }, seconds * 1000);
  }

  private void handleResponse(String body) {
    logger.debugLog(String.format(Locale.CHINESE, "raw heartbeat resp: %s", body));
    HeartbeatResponse heartbeatResp = HeartbeatResponse.fromJson(body);
    // The config receives the response even when parsing yields null, but the listener only sees
    // non-null data.
    LocalConfigManager.getInstance().onHeartbeatResponse(heartbeatResp);
    if (heartbeatResp != null && heartbeatResp.getData() != null && listener != null) {
      listener.onHeartbeatSuccess(heartbeatResp.getData());
    }
    // turn on log
    if (heartbeatResp != null && heartbeatResp.getData() != null && heartbeatResp.isDebugMode()) {
      // Only switches logging on; a later response without debug mode does not switch it off.
      Logger.setLoggable(true);
    }
  }

  public void setListener(HeartbeatListener listener) {
    this.listener = listener;
  }

  static int failureCount = 0;

  @Override
  public void run() {
    try {
      sendHeartbeat();
      if (LocalConfigManager.getInstance().getActTime() != null &&
          LocalConfigManager.getInstance().getActTime() != 0) {
        senderStarted = true;
        new Thread(senderTask).start();
      }
    } catch (Throwable e) {
      logger.printStackTrace(e);
      ErrorReporter.report(e, "Bootstrap");
    }
  }

  public interface HeartbeatListener {
    void onHeartbeatSuccess(HeartbeatResponseData data);

    void onFirstHeartbeatSuccess();
  }
}
