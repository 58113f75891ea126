package com.galvarel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.milefen.gaming.GameSDK;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.milefen.gaming.toolbox.Toolbox;
import com.milefen.gaming.toolbox.ToolboxRequester;
import com.milefen.gaming.toolbox.TurntableTools;
import com.milefen.gaming.toolbox.UserInfo;
import com.milefen.gaming.toolbox.update.UpdateManager;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.analytics.LocalConfigManager;
import installtrace.InstallTrace;

/**
 * The example game's use of SDK login, profile, cloud save, invitations, share image, turntable and update (Toolbox, TurntableTools, UpdateManager).
 */
class ToolboxDemo {

    static void run(ExampleGameActivity activity) throws Exception {
        Toolbox toolbox = Toolbox.getInstance(activity.getApplicationContext());
        AtomicBoolean done = new AtomicBoolean();
        toolbox.login(new Toolbox.LoginListener() {
            @Override
            public void onSuccess(boolean isLoggedIn, int balance, RedEnvelopeConfig config) {
                System.out.println("[game] login: logged in " + isLoggedIn + ", uid " + LocalConfigManager.getInstance().getReUserId() + ", balance " + balance + ", red envelope config " + config.getAll());
                done.set(true);
            }

            @Override
            public void onFailure(GalnovioException e) {
                System.out.println("[game] login failed: " + e.getMessage());
                done.set(true);
            }
        });
        ExampleRun.await(done::get, 10000);
        System.out.println("[game] profile: nickname " + toolbox.getNickName() + ", sex " + toolbox.getSex()
                + ", head '" + toolbox.getHeadUrl() + "', WeChat " + toolbox.isWxLogined());

        done.set(false);
        toolbox.wxLogin("example-code", new Toolbox.WXLoginListener() {
            @Override
            public void onWxLoginSuccess(String nickName, int sex, String headImage) {
                System.out.println("[game] WeChat login: " + nickName + ", sex " + sex + ", head " + headImage);
                done.set(true);
            }

            @Override
            public void onWxLoginFailure(GalnovioException e) {
                System.out.println("[game] WeChat login failed: " + e.getMessage());
                done.set(true);
            }
        });
        ExampleRun.await(done::get, 10000);

        done.set(false);
        Map<String, Object> save = new HashMap<>();
        save.put("level", 12);
        save.put("hero", "knight");
        toolbox.storageGameData(save, new Toolbox.StorageGameDataListener() {
            @Override
            public void onStorageGameDataSuccess() {
                System.out.println("[game] cloud save stored: " + save);
            }

            @Override
            public void onSorageGameDataFailure(GalnovioException e) {
                System.out.println("[game] cloud save failed: " + e.getMessage());
            }
        });
        toolbox.getGameData(new Toolbox.GetGameDataListener() {
            @Override
            public void onObtainGameData(Map data) {
                System.out.println("[game] cloud save read back: " + data);
                done.set(true);
            }

            @Override
            public void onObtainGameDataFailure(GalnovioException e) {
                System.out.println("[game] cloud save read failed: " + e.getMessage());
                done.set(true);
            }
        });
        ExampleRun.await(done::get, 10000);

        // Installed from a link that player 1001 (the stand-in's first player) shared.
        GameSDK.configShareTrace(activity.getApplication());
        InstallTrace.setInstallParams("userId=1001");
        toolbox.tryInvited();
        ExampleRun.await(() -> LocalConfigManager.getInstance().getParentUserId() == 1001, 10000);
        done.set(false);
        toolbox.getInvitorUserInfo(new Toolbox.LookatParentListener() {
            @Override
            public void onLookatUserInfoSuccess(UserInfo data) {
                System.out.println("[game] invited by: " + (data == null ? null : data.getUserId() + " " + data.getNickName()));
                done.set(true);
            }

            @Override
            public void onLookatFailure(GalnovioException e) {
                System.out.println("[game] inviter lookup failed: " + e.getMessage());
                done.set(true);
            }
        });
        ExampleRun.await(done::get, 10000);

        done.set(false);
        toolbox.preLoadShareImg(new Toolbox.LoadShareImgListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                System.out.println("[game] share image " + bitmap.getWidth() + "x" + bitmap.getHeight()
                        + " saved; its link: " + ToolboxRequester.getImgUrl());
                done.set(true);
            }

            @Override
            public void onFailure(GalnovioException e) {
                System.out.println("[game] share image failed: " + e.getMessage());
                done.set(true);
            }
        });
        ExampleRun.await(done::get, 10000);

        done.set(false);
        TurntableTools.getInstance(activity).login(new TurntableTools.LoginListener() {
            @Override
            public void onSuccess(boolean enabled, String rewardUrl, String musterUrl, RedEnvelopeConfig config) {
                System.out.println("[game] turntable: enabled " + enabled + ", reward " + rewardUrl + ", muster " + musterUrl + ", config " + config.getAll());
                done.set(true);
            }

            @Override
            public void onFailure(Exception e) {
                System.out.println("[game] turntable failed: " + e.getMessage());
                done.set(true);
            }
        });
        ExampleRun.await(done::get, 10000);

        update(activity);
    }

    /** The update check: the dialog the player sees, the download, the installer. */
    private static void update(ExampleGameActivity activity) throws Exception {
        UpdateManager.getInstance(activity).checkUpdate();
        ExampleRun.await(() -> true, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            System.out.println("[game] no update dialog");
            return;
        }
        System.out.println("[game] update dialog: " + ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText()
                + " - " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ExampleRun.await(() -> true, 0);
        // The system's DownloadManager fetches the file: here the example does its part.
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(LocalConfigManager.getInstance().getDownloadApkId()));
        String path = new URL(request.getUri().toString()).getPath();
        try (InputStream in = new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + path).openStream();
             FileOutputStream out = new FileOutputStream(request.getDestination().getPath())) {
            in.transferTo(out);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("[game] update downloaded to " + request.getDestination().getPath());
        Dialog install = ShadowDialog.getLatestDialog();
        ((AlertDialog) install).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ExampleRun.await(() -> true, 0);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        System.out.println("[game] installer opened: " + installer.getData() + " (" + installer.getType() + ")");
    }
}
