/*
 * Decides whether to prompt for an app update and drives the download UI. Server settings come
 * from the version-update map in LocalConfigManager. checkUpdate compares the target version with
 * the installed one and, when it is newer, shows either a forced dialog or an optional one limited
 * by config. showDialog starts ApkUpdater's download and switches to a progress dialog, whose
 * progress and dismissal come from the DownloadListener handed to ApkUpdater. The dialogShowing
 * and downloading flags keep repeated calls from stacking dialogs or starting a second download.
 */
package com.milefen.gaming.toolbox.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.milefen.gaming.GalnovioConfig;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.utils.Logger;

import java.util.Arrays;
import java.util.Map;

import app.analytics.LocalConfigManager;
import util.AppInfo;

public class UpdateManager {

    public interface DownloadListener {
        void startDownload();

        void downloadProcess(int val);

        void downloadFailed();

        void downloadComplete();
    }

    /**
     * Lazy singleton; the first Context given is kept and used for every dialog.
     */
    static UpdateManager instance = null;
    static Logger logger = new Logger("GamingSDK");
    private Context context;
    private boolean dialogShowing;
    private boolean downloading;
    private ApkUpdater apkUpdater;
    private ProgressDialog progressDialog;

    public static UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        }
        return instance;
    }

    /**
     * The target version and URL are read once here and handed to ApkUpdater, so later changes to
     * the map do not reach the updater through this constructor.
     */
    private UpdateManager(Context context) {
        this.context = context;
        if (apkUpdater == null) {
            apkUpdater = new ApkUpdater(context, getTargetVersion(), getUrl(),
                    new DownloadListener() {
                        @Override
                        public void startDownload() {

                        }

                        @Override
                        public void downloadProcess(int val) {
                            // Progress dialog is absent while an optional update downloads after
                            // the prompt closes, so progress updates are dropped then.
                            if (progressDialog != null) {
                                progressDialog.setProgress(val);
                            }

                        }

                        @Override
                        public void downloadFailed() {
                            downloading = false;
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                // Clearing the reference lets the next showProcessDialog build a
                                // fresh dialog.
                                progressDialog = null;
                            }
                            dialogShowing = false;
                        }

                        @Override
                        public void downloadComplete() {
                            downloading = false;
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            dialogShowing = false;
                            // After 500 ms on the main looper the prompt reopens in forced mode,
                            // with no cancel button, whichever mode started the download.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog(true);
                                }
                            }, 500L);
                        }
                    });
            // If a package is already on disk, download() is called straight away during
            // construction.
            if (apkUpdater.isApkDownloaded()) {
                downloadApk();
            }
        }


    }

    //获取服务端最新的版本号
    private String getTargetVersion() {
        // Each getter rereads the map; a missing map or key yields "" (false for "must"), and a
        // value of another type throws ClassCastException.
        Map<String, Object> updateMap = LocalConfigManager.getInstance().getVersionUpdateMap();
        if (updateMap != null && updateMap.containsKey("target_version")) {
            return (String) updateMap.get("target_version");
        } else {
            return "";
        }
    }

    //获取标题
    private String getTitle() {
        Map<String, Object> updateMap = LocalConfigManager.getInstance().getVersionUpdateMap();
        if (updateMap != null && updateMap.containsKey("title")) {
            return (String) updateMap.get("title");
        } else {
            return "";
        }
    }

    private String getMessage() {
        Map<String, Object> updateMap = LocalConfigManager.getInstance().getVersionUpdateMap();
        if (updateMap != null && updateMap.containsKey("message")) {
            return (String) updateMap.get("message");
        } else {
            return "";
        }
    }

    private String getUrl() {
        Map<String, Object> updateMap = LocalConfigManager.getInstance().getVersionUpdateMap();
        if (updateMap != null && updateMap.containsKey("url")) {
            return (String) updateMap.get("url");
        } else {
            return "";
        }
    }

    private boolean isMustUpdate() {
        Map<String, Object> updateMap = LocalConfigManager.getInstance().getVersionUpdateMap();
        if (updateMap != null && updateMap.containsKey("must")) {
            return (boolean) updateMap.get("must");
        } else {
            return false;
        }
    }

    //版本更新比较
    private int compareVersion(String targetVersion) {
        // An empty target, such as when the map or key is missing, counts as equal, so no prompt
        // is shown.
        if (targetVersion.isEmpty()) {
            return 0;
        }

        // Compares the first differing dot-separated part as integers, else the difference in part
        // count: "1.2.10" against "1.2.3" gives 7, "1.2.0" against "1.2" gives 1, "1.2" against
        // "1.2.1" gives -1. A non-numeric part throws NumberFormatException out of checkUpdate.
        String serverVersions[] = targetVersion.split("\\.");
        String currentVersions[] = AppInfo.getVersionName(context).split("\\.");
        int commonLength = Math.min(currentVersions.length, serverVersions.length);

        logger.infoLog("serverversion: " + Arrays.toString(serverVersions) + " currentversion: " + Arrays.toString(currentVersions));

        int result = 0;
        for (int i = 0; i < commonLength; i++) {
            if (Integer.parseInt(currentVersions[i]) != Integer.parseInt(serverVersions[i])) {
                result = Integer.parseInt(serverVersions[i]) - Integer.parseInt(currentVersions[i]);
                break;
            } else {
                if (i == commonLength - 1) {
                    result = serverVersions.length - currentVersions.length;
                }
            }

        }
        return result;
    }

    public void checkUpdate() {
        Map<String, Object> updateMap = LocalConfigManager.getInstance().getVersionUpdateMap();
        //需不需要更新
        if (updateMap != null) {
            String targetVersion = getTargetVersion();
            int result = compareVersion(targetVersion);

            if (result > 0) {
                // Forced updates skip the limits below and show every time checkUpdate runs.
                if (isMustUpdate()) {
                    showDialog(true);
                    GalnovioEvents.onVersionUpdate("show_force_update_dialog");
                } else {
                    //YL UPDATE TIME INTERVAL
                    int updateLimitationTime = GalnovioConfig.getInt("yl_update_interval", 1);
                    int updateTimes = GalnovioConfig.getInt("yl_update_times", 0);


                    // The time limit is used only when the interval setting is not 1 and the times
                    // setting is 0 or less; with the defaults of 1 and 0 the count limit below
                    // applies. Elapsed milliseconds since the last prompt are compared directly
                    // with the interval value.
                    if (updateLimitationTime != 1 && updateTimes <= 0) {
                        long sinceLastCheck = System.currentTimeMillis() - LocalConfigManager.getInstance().getLastCheckUpdateTs();

                        if (sinceLastCheck > updateLimitationTime) {
                            showDialog(false);
                            GalnovioEvents.onVersionUpdate("show_udpate_dialog");
                            LocalConfigManager.getInstance().setLastCheckUpdateTs(System.currentTimeMillis());
                        }
                    } else {
                        // Counts prompts per target version and shows one while the count is below
                        // yl_update_times, which defaults to 3 here, so with the defaults each
                        // version is prompted at most three times.
                        int currentTimes = LocalConfigManager.getInstance().getLastCheckUpdateTimes(targetVersion);
                        int targetTimes = GalnovioConfig.getInt("yl_update_times", 3);

                        if (currentTimes < targetTimes) {
                            showDialog(false);
                            GalnovioEvents.onVersionUpdate("show_udpate_dialog");
                            LocalConfigManager.getInstance().setLastCheckUpdateTimes(currentTimes + 1, targetVersion);
                        }
                    }


                }


            }
        } else {
            logger.infoLog("don't need udpate");
            LocalConfigManager.getInstance().setDownloadApkId(0);
            apkUpdater.reset();
            apkUpdater.cleanUp();
        }
    }


    public void downloadApk() {
        apkUpdater.download();
    }


    public void showDialog(boolean mustUpdate) {
        // While a download is running, progress is shown instead of another prompt.
        if (apkUpdater.isDownloading()) {
            showProcessDialog();
        } else {
            if (!dialogShowing) {
                dialogShowing = true;
                String title = getTitle();
                if (title.isEmpty()) {
                    title = "更新提醒";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title)
                        .setCancelable(false)
                        .setMessage(getMessage())
                        .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag makes sure only one download starts, even when the
                                // forced prompt is reopened and clicked again.
                                if (!downloading) {
                                    downloading = true;
                                    GalnovioEvents.onVersionUpdate("click_download");
                                    downloadApk();
                                }
                                // A button click dismisses the AlertDialog, so the forced path
                                // reopens the prompt when the package is ready, or else shows
                                // progress, keeping a dialog on screen.
                                if (mustUpdate) {
                                    if (apkUpdater.isApkDownloaded()) {
                                        dialogShowing = false;
                                        showDialog(true);
                                    } else {
                                        showProcessDialog();
                                    }
                                } else {
                                    dialogShowing = false;
                                }
                            }
                        });
                // Cancel is added only for optional updates; setCancelable(false) above blocks the
                // back key, so the forced prompt can only be closed with its one button.
                if (!mustUpdate) {
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogShowing = false;
                            GalnovioEvents.onVersionUpdate("click_cancel");
                        }
                    });
                }
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }


        }
    }

    public void showProcessDialog() {
        // Built only when none exists; calls made while one exists do nothing, and progress
        // tracking is not started again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("更新进度");
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);// 设置ProgressDiaLog 是否可以按退回按键取消
            progressDialog.setCanceledOnTouchOutside(false);// 设置是否可以通过点击Dialog 外部取消Dialog。默认为true
            progressDialog.show();
            // Tracking uses the download id stored in LocalConfigManager.
            apkUpdater.trackProgress(LocalConfigManager.getInstance().getDownloadApkId());
        }

    }
}
