/*
 * Process-wide entry point for sign-in. completeSignin queues a SigninTask on a single worker
 * thread. The task calls SigninApi, applies the result to the cached SigninConfig and page index
 * in LocalConfigManager, sends analytics events and posts the listener callback to the main
 * thread. A successful sign-in can record a red-envelope id that multiple() later uses to ask
 * RedEnvelopeTools for a multiplied reward. The remaining methods read the cached config.
 */
package com.milefen.gaming.toolbox.signin;

import android.content.Context;
import android.os.Handler;

import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.analytics.EventTracker;
import com.milefen.gaming.toolbox.ErrorMessages;
import com.milefen.gaming.toolbox.RedEnvelopeTools;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import app.analytics.LocalConfigManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SigninTools {

    private static final Logger logger = new Logger(SigninTools.class.getSimpleName());

    /**
     * Synchronized lazy singleton; only the first caller's Context is kept, and later ones are
     * ignored.
     */
    public static synchronized SigninTools getInstance(Context context) {
        if (instance == null) {
            instance = new SigninTools(context);
        }
        return instance;
    }

    private static SigninTools instance;

    private final Context context;
    private final SigninApi signinApi;
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * One core thread, at most one thread and an unbounded queue, so sign-in requests run strictly
     * one at a time in the order they were submitted.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, taskQueue);
    private Handler mainHandler;

    /**
     * -1 means no sign-in in this process has returned a red-envelope id yet; multiple() refuses
     * until one has.
     */
    private int redEnvelopeId = -1;
    
    private SigninTools(Context context) {
        this.context = context;
        this.signinApi = new SigninApi(context);
        this.mainHandler = new Handler(context.getMainLooper());
    }

    public boolean allowMultiple(){

        SigninConfig signConfig = LocalConfigManager.getInstance().getSigninConfig();

        // Multiplying is offered only for a multiplier of 2 or more; 0 or 1 means no.
        return signConfig.getMultiple() > 1;
    }

    public boolean allowSign(){

        SigninConfig signConfig = LocalConfigManager.getInstance().getSigninConfig();

        return signConfig.allowSign();
    }

    public void completeSignin(SigninListener listener) {
        completeSignin(null, listener);
    }

    /**
     * Returns at once, and the result arrives later on the main thread; a null signKey becomes the
     * request's session key as is.
     */
    public void completeSignin(String signKey, SigninListener listener) {
        executor.execute(new SigninTask(signKey, listener));
    }

    public int getSigninDays(){
        return LocalConfigManager.getInstance().getSigninConfig().getCount();
    }

    public List<Integer> getSigninList(){
        return LocalConfigManager.getInstance().getSigninConfig().getConfigList();
    }


    public void multiple(SigninMultipleListener listener){

        Integer multipleId = this.redEnvelopeId;

        // This failure is reported straight away on the caller's thread, not through the main
        // handler.
        if (multipleId == -1){
            listener.onFailure(new GalnovioException(ErrorMessages.cannotMultiple));
        }else{

            RedEnvelopeTools redEnvelopeTools = RedEnvelopeTools.create(this.context, "inner");
            redEnvelopeTools.multipleRedEnvelope((long) multipleId, new RedEnvelopeTools.MultipleRedEnvelopeListener() {
                @Override
                public void onFailure(GalnovioException exception) {
                    listener.onFailure(exception);

                }

                @Override
                public void onSuccess(Integer amount, Integer balance, Map<String, Integer> credits) {

                    // The balance from the multiply reply replaces the stored page index.
                    LocalConfigManager.getInstance().setPageIndex(balance);

                    // The amount goes in the first argument and the balance in the second.
                    listener.onMultipleSuccess(amount, balance);
                }
            });

        }

    }

    public interface SigninListener {
        void onSigninSuccess(int amount, int pageIndex);

        void onFailure(GalnovioException exception);
    }

    public interface SigninMultipleListener{
        void onMultipleSuccess(int tradeid, int type);

        void onFailure(GalnovioException exception);
    }


    private class SigninTask implements Runnable {
        private final SigninListener listener;
        private final String signKey;

        SigninTask(String signKey, SigninListener listener) {
            this.listener = listener;
            this.signKey = signKey;
        }

        @Override
        public void run() {
            try {
                // Read before the request, so the first-bonus check below sees the value from
                // before this sign-in.
                int pageIndex = LocalConfigManager.getInstance().getPageIndex();

                SigninResponse response = signinApi.sign(signKey);

                // With a null listener the request is still sent, but none of the local updates,
                // events or callbacks below run.
                if (listener != null) {
                    if (response.getCode() == 0) {
                        // Code 0 alone is not success: a non-null cause in the data is reported as
                        // a failure built from that cause.
                        if(response.getData().getCause() == null){
                            int amount = response.getData().getAmount();
                            int newPageIndex = response.getData().getBalance();

                            if (response.getData().getRedEnvelopeId()!=null){
                                redEnvelopeId = response.getData().getRedEnvelopeId().intValue();
                            }

                            // A balance of 0 or less leaves the stored index unchanged, but it is
                            // still passed to the listener.
                            if (newPageIndex > 0){
                                LocalConfigManager.getInstance().setPageIndex(newPageIndex);
                            }

                            // A stored page index of 0 before this sign-in counts as the first
                            // bonus.
                            if (pageIndex == 0){
                                GalnovioEvents.onFirstBonusOpen();
                            }

                            // Turning signing off and bumping the count locally makes allowSign()
                            // and getSigninDays() reflect this sign-in at once.
                            LocalConfigManager.getInstance().getSigninConfig().setAllowSign(false);

                            LocalConfigManager.getInstance().getSigninConfig().updateCount();

                            Map<String, Object> event = new HashMap<>();
                            // The event carries the count after the increment; for example, a
                            // count of 4 before this sign-in is sent as 5.
                            event.put("key", LocalConfigManager.getInstance().getSigninConfig().getCount());

                            if (signKey!=null) {
                                event.put("sign_key", this.signKey);
                            }

                            GalnovioEvents.sendInnerEvent(EventTracker.EventName.SigninComplete, event);

                            // Callbacks are posted to the main looper, so listeners run on the UI
                            // thread.
                            mainHandler.post(() -> notifySuccess(amount, newPageIndex));
                        }else{
                            mainHandler.post(() -> notifyResponseFailure(response));
                        }

                        
                    } else {
                        // This also covers the -100 responses that SigninApi builds for non-200
                        // replies.
                        mainHandler.post(() -> notifyRequestFailure(response));
                    }
                }
            } catch (final Exception e) {
                if (listener != null) {
                    mainHandler.post(() -> notifyException(e));
                }
                e.printStackTrace();
            }
        }

        private void notifySuccess(int amount, int pageIndex) {
            listener.onSigninSuccess(amount, pageIndex);
        }

        private void notifyRequestFailure(SigninResponse response) {
            listener.onFailure(new GalnovioException(response));
        }

        private void notifyResponseFailure(SigninResponse response) {
            listener.onFailure(new GalnovioException(response.getData().getCause()));
        }

        private void notifyException(Exception e) {
            listener.onFailure(new GalnovioException(e));
        }
    }
}
