/*
 * download is the entry point: it installs an APK already on disk, reattaches to a download still
 * running under the stored id, or enqueues a new one, and in the last two cases starts
 * progressTask. progressTask polls the DownloadManager on the main looper and reports percent,
 * completion or failure to the listener. reset stops the polling and forgets the id, and cleanUp
 * deletes the files. The file name comes from targetVersion, so each version is checked and stored
 * separately.
 */
package com.milefen.gaming.toolbox.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.milefen.gaming.utils.Logger;

import java.io.File;

import app.analytics.LocalConfigManager;

/**
 * Downloads the update APK through the system DownloadManager into the app's external
 * "Download" folder, one file per target version, and hands a finished APK to the installer.
 * The download id is kept in LocalConfigManager, so a download survives a restart of the app.
 */
public class ApkUpdater {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * Milliseconds between two polls while the download is pending, running or paused.
     */
    private static final long PROGRESS_INTERVAL = 500L;
    private static Logger logger = new Logger("GamingSDK");

    private final Context context;
    private final String targetVersion;
    private final String url;
    private final UpdateManager.DownloadListener listener;
    private final DownloadManager downloadManager;
    /**
     * Bound to the main looper, so progressTask and the listener calls it makes run on the main
     * thread whatever thread called download.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The download that progressTask queries; written by trackProgress and reset.
     */
    private long trackedId;

    /**
     * Polls the tracked download on the main thread until it succeeds or fails.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(trackedId));
            if (cursor == null) {
                return;
            }
            try {
                // No row for the id counts as a failure and stops the polling.
                if (!cursor.moveToFirst()) {
                    listener.downloadFailed();
                    return;
                }
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // Neither the success branch nor the failure branch reposts, so polling ends
                // there; only the other statuses schedule the next run.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    listener.downloadProcess(100);
                    listener.downloadComplete();
                } else if (status == DownloadManager.STATUS_FAILED) {
                    // The partial file is deleted so that isApkDownloaded can't take it for a
                    // finished APK on the next call.
                    getApkFile().delete();
                    listener.downloadFailed();
                } else {
                    // The total is not positive until the size is known, so no percent is sent
                    // then. Example: 3,000,000 of 12,000,000 bytes gives 25.
                    if (total > 0) {
                        listener.downloadProcess((int) (soFar * 100 / total));
                    }
                    handler.postDelayed(this, PROGRESS_INTERVAL);
                }
            } finally {
                cursor.close();
            }
        }
    };

    public ApkUpdater(Context context, String targetVersion, String url, UpdateManager.DownloadListener listener) {
        this.context = context;
        this.targetVersion = targetVersion;
        this.url = url;
        this.listener = listener;
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private File getApkDir() {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    private File getApkFile() {
        // Example: targetVersion "2.1.0" gives update_2.1.0.apk.
        return new File(getApkDir(), "update_" + targetVersion + ".apk");
    }

    /**
     * The status of a download, or -1 when the id is 0 or unknown to the DownloadManager.
     */
    private int queryStatus(long downloadId) {
        // 0 is what reset stores, so it means no download is remembered.
        if (downloadId == 0) {
            return -1;
        }
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : -1;
        } finally {
            cursor.close();
        }
    }

    public boolean isDownloading() {
        int status = queryStatus(LocalConfigManager.getInstance().getDownloadApkId());
        // Pending, running and paused count as in progress; successful, failed and -1 do not.
        return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                || status == DownloadManager.STATUS_PAUSED;
    }

    /**
     * True when the APK of the target version is on disk and no download is still writing it.
     */
    public boolean isApkDownloaded() {
        // Checking the download as well keeps a file that DownloadManager is still writing from
        // being installed half done.
        return getApkFile().exists() && !isDownloading();
    }

    /**
     * Opens the installer when the APK is already there, follows a running download, and
     * otherwise enqueues a new one and reports its progress to the listener.
     */
    public void download() {
        // In this case the listener hears downloadComplete without any startDownload before it.
        if (isApkDownloaded()) {
            install();
            listener.downloadComplete();
            return;
        }
        // Reattaching to the stored id avoids enqueuing the same version twice, for example after
        // the app restarts mid-download.
        if (isDownloading()) {
            trackProgress(LocalConfigManager.getInstance().getDownloadApkId());
            return;
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(APK_MIME_TYPE);
            request.setTitle(targetVersion);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(Uri.fromFile(getApkFile()));
            long downloadId = downloadManager.enqueue(request);
            // Stored before tracking starts, so isDownloading finds it on the next call or after a
            // restart.
            LocalConfigManager.getInstance().setDownloadApkId(downloadId);
            listener.startDownload();
            trackProgress(downloadId);
        } catch (Exception e) {
            logger.errorLog("apk download failed. ", e);
            listener.downloadFailed();
        }
    }

    /**
     * Reports the progress of the given download until it ends; a later call replaces the
     * download being followed.
     */
    public void trackProgress(long downloadId) {
        trackedId = downloadId;
        // Removing before posting keeps a single poll loop, so repeated calls don't stack
        // callbacks.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    /**
     * Forgets the download: stops following it and clears the stored id.
     */
    public void reset() {
        // Only the scheduled poll is removed; the DownloadManager goes on downloading and any file
        // stays on disk.
        handler.removeCallbacks(progressTask);
        trackedId = 0;
        LocalConfigManager.getInstance().setDownloadApkId(0);
    }

    /**
     * Removes every downloaded APK.
     */
    public void cleanUp() {
        File[] files = getApkDir() == null ? null : getApkDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Every .apk in the folder is deleted, whatever its version, not just the current
            // target.
            if (file.getName().endsWith(".apk")) {
                file.delete();
            }
        }
    }

    private void install() {
        // The authority must match a FileProvider that the app declares as its package name plus
        // ".fileprovider", or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", getApkFile());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME_TYPE);
        // NEW_TASK lets a context that isn't an Activity start the installer; the read grant lets
        // the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
