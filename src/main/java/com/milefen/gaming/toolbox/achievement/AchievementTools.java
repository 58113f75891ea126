/*
 * Singleton that claims achievements in the background and reports back on the main thread.
 * achievementAccept maps a key to a task id from the config's achievement list and queues an
 * AchievementTask on a single-thread executor, so claims run one at a time in order. A successful
 * task stores the balance through setPageIndex and may record a red envelope id in
 * pendingMultipleId. multiple then spends that id through RedEnvelopeTools, so it fails until a
 * claim has supplied one.
 */
package com.milefen.gaming.toolbox.achievement;

import android.content.Context;
import android.os.Handler;

import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.analytics.EventTracker;
import com.milefen.gaming.toolbox.ErrorMessages;
import com.milefen.gaming.toolbox.RedEnvelopeTools;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.analytics.LocalConfigManager;

public class AchievementTools {

  /**
   * Created on the first getInstance call; contexts passed to later calls are ignored.
   */
  private static AchievementTools instance = null;
  /**
   * -1 means no red envelope id yet. The executor thread writes it after a claim and multiple
   * reads it on the caller's thread; the Long id is stored via intValue.
   */
  private int pendingMultipleId = -1;

  private static final Logger logger = new Logger(AchievementTools.class.getSimpleName());

  private final Handler mainHandler;

  private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
  /**
   * One core thread and at most one thread over an unbounded queue, so queued claims never run in
   * parallel.
   */
  private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1,
      TimeUnit.SECONDS, taskQueue);

  private final Context context;
  private final AchievementApi apiClient;


  private AchievementTools(Context context) {
    this.context = context;
    this.apiClient = new AchievementApi(context);
    // Bound to the context's main looper, so every posted callback runs on the UI thread.
    this.mainHandler = new Handler(context.getMainLooper());
  }

  /**
   * synchronized so that concurrent first calls create only one instance.
   */
  public static synchronized AchievementTools getInstance(Context context) {
    if (instance == null) {
      instance = new AchievementTools(context);
    }
    return instance;

  }

  public List<AchievementModel> getAchievementList() {
    return LocalConfigManager.getInstance().getAchievements();
  }


  public void achievementAccept(String key, AchievementListener listener) {

    // Linear scan where the first matching key wins. With no match, a listener gets invalidTaskKey
    // on the main thread, and without a listener nothing happens.
    Integer taskId = null;
    for(AchievementModel task: getAchievementList()) {
      if (task.getAchievementKey().equals(key)) {
        taskId = task.getAchievementId();
        break;
      }
    }
    if (taskId != null) {
      executor.execute(new AchievementTask(key, taskId, listener));
    } else if (listener != null) {
      mainHandler.post(() -> notifyFailure(listener));
    }
  }

  public void multiple(AchievementMultipleListener listener) {
    // The -1 case calls the listener directly on the caller's thread, not through mainHandler.
    if (pendingMultipleId == -1) {
      listener.onFailure(new GalnovioException(ErrorMessages.cannotMultiple));
    } else {
      Long redEnvelopeId = (long)pendingMultipleId;
      // The name "inner" is passed to RedEnvelopeTools.create.
      RedEnvelopeTools tools = RedEnvelopeTools.create(this.context, "inner");
      tools.multipleRedEnvelope(redEnvelopeId, new RedEnvelopeTools.MultipleRedEnvelopeListener() {
        @Override public void onFailure(GalnovioException e) {
          listener.onFailure(new GalnovioException(e));
        }
        @Override public void onSuccess(Integer amount, Integer balance, Map credits) {
          // The balance is saved in the page-index slot before the listener is told.
          LocalConfigManager.getInstance().setPageIndex(balance);
          listener.onMultipleSuccess(amount, balance);
        }
      });
    }
  }

  private class AchievementTask implements Runnable {
    private final int achievementId;
    private final String key;
    private final AchievementListener listener;

    AchievementTask(String key, int achievementId, AchievementListener listener) {
      this.achievementId = achievementId;
      this.key = key;
      this.listener = listener;
    }

    @Override public void run() {
      try {
        // Read before the claim so that a value of 0, such as on a first claim, triggers
        // onFirstBonusOpen after success.
        int pageIndex = LocalConfigManager.getInstance().getPageIndex();
        AchievementResponse response = apiClient.claimAchievement(achievementId);
        // With a null listener the response is not examined at all, so the page index,
        // pendingMultipleId and the event are left untouched.
        if (listener != null) {
          // Code 0 with a null cause is success, and code 0 with a cause fails with that cause.
          // Any other code fails with the whole response.
          if (response.getCode() == 0) {
            if (response.getData().getCause() == null) {
              int amount = response.getData().getAmount();
              int newPageIndex = response.getData().getBalance();
              // Written only when the reply carries an id; otherwise an earlier id stays pending.
              if (response.getData().getRedEnvelopeId() != null) {
                pendingMultipleId = response.getData().getRedEnvelopeId().intValue();
              }
              LocalConfigManager.getInstance().setPageIndex(newPageIndex);
              if (pageIndex == 0) {
                GalnovioEvents.onFirstBonusOpen();
              }
              Map<String, Object> attrs = new HashMap<>();
              if (key != null) {
                attrs.put("key", key);
              }
              GalnovioEvents.sendInnerEvent(EventTracker.EventName.AchievementAccept, attrs);
              // amount and newPageIndex are locals, so the posted lambda sees the values from this
              // response.
              mainHandler.post(() -> acceptSuccess(amount, newPageIndex));
            } else {
              mainHandler.post(() -> acceptFailure(response));
            }
          } else {
            mainHandler.post(() -> requestFailure(response));
          }
        }
      } catch (Exception e) {
        if (listener != null) {
          mainHandler.post(() -> onException(e));
        }
        e.printStackTrace();
      }
    }

    private void requestFailure(AchievementResponse response) {
      listener.onAchievementFailure(new GalnovioException(response));
    }

    private void onException(Exception e) {
      listener.onAchievementFailure(new GalnovioException(e));
    }

    private void acceptSuccess(int amount, int nextIndex) {
      listener.onAcceptAchievement(amount, nextIndex);
    }

    private void acceptFailure(AchievementResponse response) {
      listener.onAchievementFailure(new GalnovioException(response.getData().getCause()));
    }
  }

  public interface AchievementListener {
    void onAcceptAchievement(int amount, int newPage);
    void onAchievementFailure(GalnovioException exception);
  }

  public interface AchievementMultipleListener {
    void onMultipleSuccess(int amount, int newPage);
    void onFailure(GalnovioException exception);
  }

  /**
   * Static because it needs only the listener; it reports an unknown achievement key.
   */
  private static void notifyFailure(AchievementListener listener) {
    listener.onAchievementFailure(new GalnovioException(ErrorMessages.invalidTaskKey));
  }

}
