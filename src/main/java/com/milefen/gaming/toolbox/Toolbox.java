/*
 * Runs the SDK's account and social calls (login, the wxLogin profile login, invite binding,
 * parent lookup, game-data load and save, share-image caching) as tasks on one background thread
 * and reports results through listener interfaces. Each public entry point wraps its request in a
 * Runnable that calls ToolboxRequester and submits it to a single-thread executor, so tasks run
 * one at a time in submission order. Login results are written into the LocalConfigManager
 * singleton and into this object's flags and profile fields. Every request but login needs the
 * user id stored there to be non-zero, so login must succeed first. Some tasks post callbacks to
 * the main thread through mainHandler, while others call their listener directly on the worker
 * thread.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.milefen.gaming.GalnovioShare;
import com.milefen.gaming.toolbox.ranking.RankingTools;
import com.milefen.gaming.utils.Logger;

import installtrace.InstallData;
import installtrace.InstallListener;
import installtrace.InstallTrace;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.analytics.LocalConfigManager;

import util.FileStore;
import util.PlacementKeys;

public class Toolbox {

    public interface LoadShareImgListener {
        void onSuccess(Bitmap bitmap);

        void onFailure(GalnovioException e);
    }

    /**
     * Downloads the share image, stores it as a PNG under the share directory so later
     * preLoadShareImg calls find the file and skip the download, then posts the bitmap to the
     * listener on the main thread. Any exception, including the missing-user-id one thrown by the
     * requester, is posted as a failure instead. A null listener only suppresses the callbacks;
     * the file is still written.
     */
    private class LoadShareImgTask implements Runnable {
        private final LoadShareImgListener listener;

        LoadShareImgTask(LoadShareImgListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                Bitmap bitmap = requester.fetchShareImg();
                byte[] bytes = toPngBytes(bitmap);
                // The file is written before the listener is told, so a preLoadShareImg call made
                // from onSuccess already finds it.
                FileStore.write(appContext, "share", SHARE_FILE_NAME, bytes);
                if (listener != null) {
                    mainHandler.post(() -> notifySuccess(bitmap));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    mainHandler.post(() -> notifyFailure(e));
                }
            }
        }

        private void notifySuccess(Bitmap bitmap) {
            listener.onSuccess(bitmap);
        }

        private void notifyFailure(Exception e) {
            listener.onFailure(new GalnovioException(e));
        }
    }

    public interface InviteListener {
        void onInviteSuccess(ResponseData data);

        void onInviteFailure(GalnovioException e);
    }

    /**
     * Posts every outcome to the main thread. Code -17 gets its own branch, but it builds the same
     * GalnovioException(result) as any other non-success code.
     */
    private class InviteTask implements Runnable {
        private final InviteListener listener;
        private final int inviterId;

        InviteTask(int inviterId, InviteListener listener) {
            this.inviterId = inviterId;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // requester.invite throws when no user id is stored; that lands in the catch and
                // is posted as an exception failure.
                ApiResponse result = requester.invite(inviterId);
                if (result.getCode() == ToolboxRequester.STATUS_CODE_SUCCESS)
                    mainHandler.post(() -> notifySuccess(result));
                else if (result.getCode() == -17) {
                    mainHandler.post(() -> notifyFailure(result));
                } else {//接口调用报错
                    mainHandler.post(() -> notifyServerError(result));
                }
            } catch (Exception e) {
                mainHandler.post(() -> notifyException(e));
            }
        }

        private void notifySuccess(ApiResponse result) {
            // The listener is used without a null check; invited, the only caller of
            // executeInvite, always supplies one.
            listener.onInviteSuccess(result.getData());
        }

        private void notifyException(Exception e) {
            listener.onInviteFailure(new GalnovioException(e));
        }

        private void notifyFailure(ApiResponse result) {
            listener.onInviteFailure(new GalnovioException(result));
        }

        private void notifyServerError(ApiResponse result) {
            listener.onInviteFailure(new GalnovioException(result));
        }

    }

    public interface LookatParentListener {
        void onLookatUserInfoSuccess(UserInfo data);

        void onLookatFailure(GalnovioException e);
    }

    /**
     * Fetches the inviter's profile, caches it in LocalConfigManager and reports it. Unlike the
     * invite and login tasks, the listener callbacks run directly on the executor thread, not on
     * the main thread.
     */
    private class LookatParentTask implements Runnable {
        private final LookatParentListener listener;

        LookatParentTask(LookatParentListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                ApiResponse result = requester.fetchParent();
                if (result.getCode() == ToolboxRequester.STATUS_CODE_SUCCESS) {
                    Gson gson = new Gson();
                    ResponseData data = result.getData();
                    // The data becomes a UserInfo through a JSON round trip: it is serialized as
                    // ResponseData and parsed back as UserInfo, so only fields whose JSON names
                    // match carry over. This same JSON string is what gets cached, and
                    // getInvitorUserInfo later parses that cache as UserInfo.
                    String userInfoJson = gson.toJson(data, ResponseData.class);
                    // convert java object to User
                    UserInfo userInfo = gson.fromJson(userInfoJson, UserInfo.class);

                    LocalConfigManager.getInstance().setParentUserId(userInfo.getUserId());
                    LocalConfigManager.getInstance().setParentUserInfo(userInfoJson);

                    if (listener != null)
                        listener.onLookatUserInfoSuccess(userInfo);
                } else if (result.getCode() == -18) {
                    if (LocalConfigManager.getInstance().getParentUserId() <= 0)
                        LocalConfigManager.getInstance().setParentUserId(-1L);
                    if (listener != null)
                        listener.onLookatUserInfoSuccess(null);
                } else {
                    if (listener != null)
                        listener.onLookatFailure(new GalnovioException(result));
                }
            } catch (Exception e) {
                if (listener != null)
                    listener.onLookatFailure(new GalnovioException(e));
            }
        }
    }

    public interface WXLoginListener {
        void onWxLoginSuccess(String nickName, int sex, String headImage);

        void onWxLoginFailure(GalnovioException e);
    }

    private class WXLoginTask implements Runnable {
        private final WXLoginListener listener;
        private final String code;

        WXLoginTask(String code, WXLoginListener listener) {
            this.code = code;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // requester.wxLogin throws before sending anything when no user id is stored,
                // which ends in the catch branch.
                ApiResponse result = requester.wxLogin(code);
                if (result.getCode() == ToolboxRequester.STATUS_CODE_SUCCESS) {
                    // Profile fields and wxLogined are set on the worker thread before the success
                    // is posted, so getters called from the callback already return the new
                    // values.
                    setNickName(result.getData().getNickName());
                    setSex(result.getData().getSex());
                    setHeadUrl(result.getData().getHeadUrl());
                    wxLogined = true;
                    mainHandler.post(() -> notifySuccess(result));

                } else {//接口调用报错
                    mainHandler.post(() -> notifyFailure(result));
                }
            } catch (Exception e) {
                if (listener != null)
                    mainHandler.post(() -> notifyException(e));
            }
        }

        private void notifySuccess(ApiResponse result) {
            listener.onWxLoginSuccess(result.getData().getNickName(),
                    result.getData().getSex(),
                    result.getData().getHeadUrl());
        }

        private void notifyException(Exception e) {
            listener.onWxLoginFailure(new GalnovioException(e));
        }

        private void notifyFailure(ApiResponse result) {
            listener.onWxLoginFailure(new GalnovioException(result));
        }
    }

    public interface GetGameDataListener {
        void onObtainGameData(Map data);

        void onObtainGameDataFailure(GalnovioException e);
    }

    public interface StorageGameDataListener {
        void onStorageGameDataSuccess();

        void onSorageGameDataFailure(GalnovioException e);
    }

    public interface LoginListener {
        void onSuccess(boolean isLoggedIn, int balance, RedEnvelopeConfig redEnvelopeConfig);

        void onFailure(GalnovioException e);
    }

    /**
     * Logs in and copies the response into LocalConfigManager and the profile fields. Code -200
     * resets state but still reports success, so the listener gets onSuccess with isLoggedIn false
     * and an empty red-envelope config. Code 0 stores everything and reports onSuccess with
     * isLoggedIn true. Any other code resets state and reports onFailure carrying the response,
     * and any exception is reported as onFailure and logged.
     */
    private class LoginTask implements Runnable {
        private final LoginListener listener;
        private final String code;

        LoginTask(String code, LoginListener listener) {
            this.listener = listener;
            this.code = code;
        }

        @Override
        public void run() {
            try {
                ApiResponse result = requester.login(code);


                if (result.getCode() == ToolboxRequester.STATUS_CODE_UNUSABLE) {
                    resetState();
                } else if (result.getCode() == ToolboxRequester.STATUS_CODE_SUCCESS) {
                    loggedIn = true;
                    sdkLogined = true;
                    // The changed flag mirrors loggedIn: true here, false in resetState.
                    LocalConfigManager.getInstance().setHasChanged(loggedIn);

                    LocalConfigManager.getInstance().setReUserId(result.getData().getUid());
                    // The balance is kept through setPageIndex; getAccountBalance reads it back
                    // through getPageIndex.
                    LocalConfigManager.getInstance().setPageIndex(result.getData().getBalance());
                    LocalConfigManager.getInstance().setRedEnvelopeConfig(result.getData().getRedEnvelopeConfig());
                    // These calls all go through getConfig(), so a success response without a
                    // config throws here and is reported through the catch as a failure.
                    LocalConfigManager.getInstance().saveMissionTask(result.getData().getConfig().getTask());
                    LocalConfigManager.getInstance().setRankItems(result.getData().getConfig().getRankList());
                    LocalConfigManager.getInstance().setRedEnvelopeBuffs(result.getData().getConfig().getBuffList());
                    LocalConfigManager.getInstance().pendingTime = result.getData().getInterval();
                    LocalConfigManager.getInstance().extraParams = result.getData().getConfig().getPlacements();


                    LocalConfigManager.getInstance().setSigninConfig(result.getData().getConfig().getSignConfig());
                    LocalConfigManager.getInstance().setAchievements(result.getData().getConfig().getAchievements());
                    // Login time in epoch milliseconds.
                    LocalConfigManager.getInstance().setUserLoginDate(new Date().getTime());
                    LocalConfigManager.getInstance().setExtraId(result.getData().getStatus());

                    // RankingTools is only called when unclaimed data is present; otherwise it is
                    // not touched.
                    if (result.getData().getUnclaimed() != null) {
                        RankingTools.getInstance(appContext).setUnclaimedData(result.getData().getUnclaimed());
                    }

                    if (result.getData().getUserInfo() != null) {
                        UserInfo userInfo = result.getData().getUserInfo();
                        // A null nickname inside userInfo falls back to the top-level nickname of
                        // the response.
                        setNickName(userInfo.getNickName() == null ? result.getData().getNickName() : userInfo.getNickName());
                        setSex(userInfo.getSex());
                        setHeadUrl(userInfo.getHeadUrl());
                        wxLogined = true;
                    } else {
                        // Without userInfo the profile becomes the response nickname, sex 0 and an
                        // empty head URL, and wxLogined is cleared.
                        wxLogined = false;
                        setNickName(result.getData().getNickName());
                        setSex(0);
                        setHeadUrl("");
                    }

                } else {
                    resetState();
                    postFailure(new GalnovioException(result));
                    return;
                }

                // Reached for both code 0 and code -200.
                postSuccess();
            } catch (Exception e) {
                postFailure(new GalnovioException(e));
                logger.errorLog("login exception. ", e);
                e.printStackTrace();
            }
        }

        private void postFailure(final GalnovioException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(e);
                }
            });
        }

        private void postSuccess() {
            mainHandler.post(() -> notifySuccess());
        }

        private void notifySuccess() {
            // loggedIn, the balance and the config are read when the posted runnable runs on the
            // main thread, not when it was posted.
            listener.onSuccess(loggedIn, getAccountBalance(), LocalConfigManager.getInstance().getRedEnvelopeConfig());
        }
    }

    /**
     * Loads the user's saved game data. A null map in the response is replaced by an empty
     * HashMap, so onObtainGameData never receives null. Callbacks run on the executor thread.
     */
    private class GetGameDataTask implements Runnable {
        private final GetGameDataListener listener;

        GetGameDataTask(GetGameDataListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                ApiResponse result = requester.fetchGameData();
                if (result.getCode() == ToolboxRequester.STATUS_CODE_SUCCESS) {
                    if (listener != null) {
                        Map params = result.getData().getData();
                        if (params == null)
                            params = new HashMap();

                        listener.onObtainGameData(params);
                    }
                } else {
                    if (listener != null) {
                        listener.onObtainGameDataFailure(new GalnovioException(result));
                    }
                }
            } catch (Exception e) {
                if (listener != null)
                    listener.onObtainGameDataFailure(new GalnovioException(e));
            }
        }
    }

    /**
     * Saves params through the requester's POST, with the map as request data. Callbacks run on
     * the executor thread, and nothing is reported when listener is null.
     */
    private class StorageTask implements Runnable {
        private final Map params;
        private final StorageGameDataListener listener;

        StorageTask(Map params, StorageGameDataListener listener) {
            this.params = params;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                ApiResponse result = requester.saveGameData(params);
                if (listener != null) {
                    if (result.getCode() == ToolboxRequester.STATUS_CODE_SUCCESS)
                        listener.onStorageGameDataSuccess();
                    else
                        listener.onSorageGameDataFailure(new GalnovioException(result));
                }
            } catch (Exception e) {
                if (listener != null)
                    listener.onSorageGameDataFailure(new GalnovioException(e));
            }
        }
    }

    private static final String SHARE_FILE_NAME = "to_share.png";

    private static Logger logger = new Logger(Toolbox.class.getSimpleName());

    private static Toolbox instance;

    /**
     * Overwritten by every getInstance call, even after the instance exists. LoadShareImgTask and
     * preLoadShareImg use this latest context, while the requester and handler keep the one from
     * the first call.
     */
    private static Context appContext;

    public synchronized static Toolbox getInstance(Context context) {
        Toolbox.appContext = context;
        if (instance == null) {
            instance = new Toolbox(context);
        }
        return instance;
    }

    private final Handler mainHandler;

    private final ToolboxRequester requester;


    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * One core and one maximum thread over an unbounded queue, so tasks never overlap and run in
     * submission order. A login queued first finishes, and on success stores the user id, before a
     * later getGameData request starts. The one-second keep-alive does not apply to the core
     * thread unless core timeout is enabled.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, taskQueue);

    private boolean loggedIn;

    private boolean wxLogined;

    private boolean sdkLogined;

    public String nickName;
    public int sex;
    public String headUrl;

    /**
     * resetState writes to LocalConfigManager, so that singleton must be usable when the first
     * getInstance call happens.
     */
    private Toolbox(Context context) {
        requester = new ToolboxRequester(context);
        mainHandler = new Handler(context.getMainLooper());
        resetState();
    }

    private void setNickName(String nickName) {
        this.nickName = nickName;
    }

    private void setSex(int sex) {
        this.sex = sex;
    }

    private void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    /**
     * Clears only the login flag, the changed flag and the red-envelope config; wxLogined,
     * sdkLogined and the profile fields keep their values.
     */
    private void resetState() {
        loggedIn = false;
        LocalConfigManager.getInstance().setHasChanged(false);
        LocalConfigManager.getInstance().setRedEnvelopeConfig(new RedEnvelopeConfig(new HashMap<String, Object>()));
    }

    /**
     * Returns the balance stored by the last successful login.
     */
    public Integer getAccountBalance() {
        return LocalConfigManager.getInstance().getPageIndex();
    }

    public String getNickName() {
        return nickName;
    }

    public int getSex() {
        return sex;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    private void executeInvite(int inviterId, InviteListener listener) {
        executor.execute(new InviteTask(inviterId, listener));
    }

    /**
     * Binds the current user to an inviter only when both ids are non-zero and the user's id is
     * larger. For example, user 120 with inviter 42 sends the request, while user 42 with inviter
     * 120, or any zero id, does nothing. On success the inviter id and the response data as JSON
     * are cached as the parent; failures are only logged.
     */
    public void invited(final int inviterId) {
        int userId = LocalConfigManager.getInstance().getReUserId().intValue();
        if (userId != 0 && inviterId != 0 && userId > inviterId) {
            executeInvite(inviterId, new InviteListener() {

                @Override
                public void onInviteSuccess(ResponseData data) {
                    LocalConfigManager.getInstance().setParentUserId(inviterId);
                    Gson gson = new Gson();
                    String userInfoJson = gson.toJson(data, ResponseData.class);
                    LocalConfigManager.getInstance().setParentUserInfo(userInfoJson);

                }

                @Override
                public void onInviteFailure(GalnovioException e) {
                    logger.errorLog(e.toString());
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * 获取邀请人信息，本地没有缓存时向服务器查询
     */
    public void getInvitorUserInfo(LookatParentListener listener) {
        String parentJson = LocalConfigManager.getInstance().getParentUserInfo();

        // A cached profile is delivered at once on the caller's thread. Otherwise a parent id of 0
        // or more queues a server lookup. A negative id, which is -1 after the server answered
        // -18, reports null immediately without a request.
        if (PlacementKeys.isNotEmpty(parentJson)) {
            UserInfo userInfo = new Gson().fromJson(parentJson, UserInfo.class);
            if (listener != null)
                listener.onLookatUserInfoSuccess(userInfo);
        } else if (LocalConfigManager.getInstance().getParentUserId() >= 0) {
            executor.execute(new LookatParentTask(listener));
        } else {
            if (listener != null)
                listener.onLookatUserInfoSuccess(null);
        }
    }

    public boolean isWxLogined() {
        return wxLogined;
    }

    public void login(LoginListener listener) {
        // The null code is sent to the server as the session key.
        login(null, listener);
    }

    public void login(String code, LoginListener listener) {
        executor.execute(new LoginTask(code, listener));
    }

    public void getGameData(GetGameDataListener listener) {
        executor.execute(new GetGameDataTask(listener));
    }

    public void storageGameData(Map params, StorageGameDataListener listener) {
        executor.execute(new StorageTask(params, listener));
    }

    public void wxLogin(String code, WXLoginListener listener) {
        executor.execute(new WXLoginTask(code, listener));
    }

    public void preLoadShareImg(LoadShareImgListener listener) {
        // When the file already exists, no download happens, and the bitmap handed over comes from
        // GalnovioShare.getImgBitMap.
        boolean isExists = FileStore.exists(appContext, "share", Toolbox.SHARE_FILE_NAME);
        if (isExists) {
            if (listener != null)
                mainHandler.post(() -> deliverShareImg(listener));
        } else {
            // Without the file, the download is queued; LoadShareImgTask writes the file for later
            // calls.
            executor.execute(new LoadShareImgTask(listener));
        }
    }

    private static void deliverShareImg(LoadShareImgListener listener) {
        listener.onSuccess(GalnovioShare.getImgBitMap());
    }

    /**
     * Asks InstallTrace for install parameters only while no parent is stored, meaning an id of 0
     * or less, including the -1 marker. The request is made from the main looper, and the parsed
     * inviter id is handed to invited.
     */
    public void tryInvited() {
        long parentUserId = LocalConfigManager.getInstance().getParentUserId();
        if (parentUserId <= 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    logger.infoLog("before get installtrace");
                    InstallTrace.requestInstall(new InstallListener() {
                        @Override
                        public void onInstall(InstallData installData) {
                            logger.infoLog("paramsdata: " + installData.getParams());
                            String installParams = installData.getParams();
                            // Expects parameters shaped like "userId=42", possibly followed by
                            // "&..." parameters. The text after the first '=' up to any '&' is
                            // parsed, giving 42. A non-numeric value invites nobody.
                            if (installParams != null && installParams.contains("=") && installParams.contains("userId")) {
                                String[] params = installParams.split("[=&]");

                                logger.infoLog("invited: " + params[1]);
                                try {
                                    invited(Integer.parseInt(params[1]));
                                } catch (NumberFormatException e) {
                                    // Not a user id: nobody is invited.
                                }

                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            logger.infoLog("install error: " + code + " msg: " + message);
                        }
                    });
                }
            });

        }
        // Runs in every case, queuing a parent lookup or parsing the cache with no listener to
        // notify. It does not wait for the install callback above.
        getInvitorUserInfo(null);
    }

    /**
     * Returns null for a null bitmap. PNG is lossless, so the encoder ignores the quality argument
     * of 100.
     */
    private byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

}
