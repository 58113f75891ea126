/*
 * Runs the turntable login on a single background thread and keeps its result in this singleton:
 * an enabled flag, a logged-in flag and a red-envelope config. login queues a LoginTask, which
 * calls LoginApi, updates these shared fields and posts the outcome to the main thread. isEnabled
 * and the listener then read those fields.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;
import android.os.Handler;

import com.milefen.gaming.utils.Logger;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TurntableTools {
    public interface LoginListener {
        void onSuccess(boolean enabled, String rewardUrl, String musterUrl, RedEnvelopeConfig config);

        void onFailure(Exception e);
    }

    /**
     * Code -200 resets the fields but still reports success with enabled false. Code 0 sets both
     * flags and keeps the response's config. Other codes reset and report a failure wrapping the
     * response, and an exception is passed to onFailure unwrapped and logged.
     */
    private class LoginTask implements Runnable {
        private final LoginListener listener;

        LoginTask(LoginListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                ApiResponse result = requester.login();
                if (result.getCode() == ToolboxRequester.STATUS_CODE_UNUSABLE) {
                    resetState();
                } else if (result.getCode() == ToolboxRequester.STATUS_CODE_SUCCESS) {
                    enabled = true;
                    loggedIn = true;
                    config = result.getData().getRedEnvelopeConfig();
                } else {
                    resetState();
                    postFailure(new GalnovioException(result));
                    return;
                }
                dispatchSuccess(result);
            } catch (Exception e) {
                postFailure(e);
                logger.errorLog("login exception. ", e);
            }
        }

        private void postFailure(final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(e);
                }
            });
        }

        /**
         * rewardUrl takes the data's start-date value and musterUrl its end-date value; both stay
         * empty strings when the response has no data.
         */
        private void dispatchSuccess(ApiResponse result) {
            String rewardUrl = "";
            String musterUrl = "";
            if (result.getData() != null) {
                rewardUrl = result.getData().getStartDate();
                musterUrl = result.getData().getEndDate();
            }
            final String finalMusterUrl = musterUrl;
            final String finalRewardUrl = rewardUrl;
            mainHandler.post(() -> notifySuccess(finalRewardUrl, finalMusterUrl));
        }

        private void notifySuccess(String rewardUrl, String musterUrl) {
            // enabled and config are read when the main thread runs this, not when it was posted.
            listener.onSuccess(enabled, rewardUrl, musterUrl, config);
        }
    }

    private static TurntableTools instance;
    private static Logger logger = new Logger(TurntableTools.class.getSimpleName());

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public synchronized static TurntableTools getInstance(Context context) {
        if (instance == null) {
            instance = new TurntableTools(context);
        }
        return instance;
    }

    private final Handler mainHandler;

    private final LoginApi requester;

    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * One thread over an unbounded queue, so overlapping login calls run one after another in
     * order.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, taskQueue);

    private boolean loggedIn;
    private boolean enabled;

    private RedEnvelopeConfig config = new RedEnvelopeConfig(new HashMap<>());

    private TurntableTools(Context context) {
        mainHandler = new Handler(context.getMainLooper());
        requester = new LoginApi(context);
        resetState();
    }

    private void resetState() {
        loggedIn = false;
        enabled = false;
        config = new RedEnvelopeConfig(new HashMap<>());
    }

    public boolean isEnabled() {
        // True only after a code 0 login that no later reset has undone.
        return enabled && loggedIn;
    }

    public void login(LoginListener listener) {
        executor.execute(new LoginTask(listener));
    }
}
