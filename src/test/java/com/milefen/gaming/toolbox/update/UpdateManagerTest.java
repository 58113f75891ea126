/*
 * Drives UpdateManager through the heartbeat's version_update and cloud_config: the heartbeat
 * helper posts settings to the server and feeds the reply to LocalConfigManager, and check builds
 * the manager and returns the dialog it shows. Tests cover the show limits (count and interval),
 * the forced path (progress, download through the shadow DownloadManager, installer intent) and
 * failure. After each test the server settings are restored from the settings file, and setUp
 * clears UpdateManager.instance so every test starts with a new manager.
 */
package com.milefen.gaming.toolbox.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milefen.gaming.analytics.HeartbeatResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import app.analytics.LocalConfigManager;
import testsupport.TestHost;

/**
 * The in-app update: the heartbeat's version_update, the dialog's limits, the download and the
 * installer, in an Activity with the game's Theme.AppCompat theme.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The singleton is cleared so that each test gets a manager bound to its own new activity.
        UpdateManager.instance = null;
    }

    @After
    public void restore() throws Exception {
        // Reads the default version_update and cloud_config from the settings file and applies
        // them again, so later tests are not affected by this test's update.
        JsonObject file = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin-settings.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        heartbeat("{\"version_update\": " + file.get("version_update") + ", \"cloud_config\": " + file.get("cloud_config") + "}");
    }

    /** Merges the settings into the server's and applies its heartbeat reply, as HeartbeatTask does. */
    private static void heartbeat(String settings) throws Exception {
        TestHost.control("/_standin/settings", settings);
        // The heartbeat reply is applied directly, so the local config holds the new update
        // without waiting for a scheduled heartbeat.
        LocalConfigManager.getInstance().onHeartbeatResponse(HeartbeatResponse.fromJson(
                TestHost.control("/v1/heartbeat", "{\"yldid\": \"update-test\"}")));
    }

    /** A version_update for a target version unique to the test, newer than the app's 1.0.0. */
    private static String update(String target, boolean must, String cloudConfig) {
        return "{\"version_update\": {\"target_version\": \"" + target + "\", \"title\": \"New version\", \"message\": \"m\","
                + " \"url\": \"http://203.0.113.10:8070/v1/update/game.apk\", \"must\": " + must + "}, \"cloud_config\": " + cloudConfig + "}";
    }

    private static String newerVersion() {
        // Gives versions such as "1.1.123456", where the last part runs from 0 to 999999.
        return "1.1." + System.nanoTime() % 1000000;
    }

    /** Checks for an update and returns the dialog it showed, or null. */
    private Dialog check() {
        // Resetting first means getLatestDialog can only return a dialog shown by this check.
        ShadowDialog.reset();
        UpdateManager.getInstance(activity).checkUpdate();
        // Runs the work posted to the main thread, which is where the dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is absent or already dismissed counts as no dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogShownForANewerTargetVersionAndNotForTheSameOne() throws Exception {
        heartbeat(update(newerVersion(), false, "{}"));
        Dialog dialog = check();
        assertTrue(dialog instanceof AlertDialog);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);

        // A target equal to the app's own version must show nothing; the singleton is cleared so
        // the new manager reads the changed update.
        heartbeat(update("1.0.0", false, "{}"));
        UpdateManager.instance = null;

        assertNull(check());
    }

    @Test
    public void optionalDialogShownAtMostTheConfiguredNumberOfTimes() throws Exception {
        // yl_update_times of 2 allows two showings, so the third check must show nothing.
        heartbeat(update(newerVersion(), false, "{\"yl_update_times\": 2}"));

        click(check(), DialogInterface.BUTTON_NEGATIVE);
        click(check(), DialogInterface.BUTTON_NEGATIVE);

        assertNull(check());
    }

    @Test
    public void optionalDialogShownAgainOnlyAfterTheConfiguredInterval() throws Exception {
        heartbeat(update(newerVersion(), false, "{\"yl_update_interval\": 3600000, \"yl_update_times\": 0}"));
        // A last-check time of 0 keeps the interval from holding back the first check.
        LocalConfigManager.getInstance().setLastCheckUpdateTs(0);

        click(check(), DialogInterface.BUTTON_NEGATIVE);
        // Within the hour the dialog is held back.
        assertNull(check());

        // 3600001 ms ago is one millisecond past the 3600000 ms interval, so the dialog shows
        // again.
        LocalConfigManager.getInstance().setLastCheckUpdateTs(System.currentTimeMillis() - 3600001);
        assertTrue(check() instanceof AlertDialog);
    }

    @Test
    public void forcedUpdateDownloadsWithProgressThenOpensTheInstallerAtEachPress() throws Exception {
        String target = newerVersion();
        heartbeat(update(target, true, "{}"));
        Dialog dialog = check();
        // A forced update hides the negative button, so the dialog cannot be dismissed.
        assertFalse(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

        click(dialog, DialogInterface.BUTTON_POSITIVE);

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The system's DownloadManager does the download: here the test does its part.
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id saved in LocalConfigManager is the way to find the request that was
        // queued.
        long id = LocalConfigManager.getInstance().getDownloadApkId();
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
        assertEquals("http://203.0.113.10:8070/v1/update/game.apk", shadowRequest.getUri().toString());
        shadowRequest.setTotalSize(100);
        shadowRequest.setBytesSoFar(40);
        shadowRequest.setStatus(DownloadManager.STATUS_RUNNING);
        // Moving the main looper clock lets the progress polling read 40 of 100 bytes and show 40.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(40, progress.getProgress());

        // A small file is written at the request's destination, so the install step has a file to
        // hand over.
        Files.write(Paths.get(shadowRequest.getDestination().getPath()), new byte[]{'P', 'K', 3, 4});
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(progress.isShowing());
        // Another idle lets the install prompt that follows the download appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is given the file named after the target version, as in update_1.1.5.apk.
        assertTrue(install.getData().toString().endsWith("update_" + target + ".apk"));

        // Back from the installer, the player presses again: the installer opens again.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // filterEquals compares action, data, type, class and categories, so the same install
        // intent is started again.
        assertTrue(install.filterEquals(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void updateWithoutATargetVersionShowsNoDialog() throws Exception {
        // Without a target_version no dialog is shown, even when must is true.
        heartbeat("{\"version_update\": {\"must\": true}, \"cloud_config\": {}}");

        assertNull(check());
    }

    @Test
    public void failedForcedDownloadClosesTheProgressAndTheNextCheckOffersItAgain() throws Exception {
        heartbeat(update(newerVersion(), true, "{}"));
        click(check(), DialogInterface.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Marks the queued download as failed.
        shadowOf(shadowOf(downloads).getRequest(LocalConfigManager.getInstance().getDownloadApkId())).setStatus(DownloadManager.STATUS_FAILED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(progress.isShowing());

        // The next check offers the forced update again, and pressing install starts a new
        // download with a progress dialog.
        click(check(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
