/*
 * Handles download broadcasts for app packages. A completed download is matched to its bundle row
 * by download ID and its APK size is checked. It is then installed in the background, restarted,
 * or reported as failed; a failed download is reported directly. Reporting posts a notification
 * that opens the app's details page, shows a toast, broadcasts APP_DOWNLOAD_ABORTED, removes the
 * download and clears the package's download fields with resetRetryCount true.
 */
package tv.zalvetra.console.launcher.store;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import tv.zalvetra.console.R;
import tv.zalvetra.console.util.DownloadInfo;
import tv.zalvetra.console.util.DownloadUtils;
import tv.zalvetra.console.util.AppsUtils;
import tv.zalvetra.console.util.AppInstallTask;
import tv.zalvetra.console.util.SharedAppsUtils;
import tv.zalvetra.console.util.StorageSpace;
import tv.zalvetra.console.util.ToastUtils;
import tv.zalvetra.console.launcher.apps.AppVersionStore;
import tv.zalvetra.common.provider.bundle.BundleContract;
import tv.zalvetra.metrics.MetricsLogger;

public class ApkDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both handled actions need the ID extra, so a broadcast without it is dropped before the
        // action is checked; other actions are ignored.
        if (!intent.hasExtra("extra_download_id")) {
            Log.w("ApkDownloadReceiver", "Received download complete without ID");
            return;
        }
        final String action = intent.getAction();

        if (action.equals("tv.zalvetra.download.ACTION_DOWNLOAD_COMPLETED")) {
            handleCompletedDownload(context, intent);
        } else if (action.equals("tv.zalvetra.download.ACTION_DOWNLOAD_FAILED")) {
            handleFailedDownload(context, intent);
        }
    }

    private void handleFailedDownload(Context context, Intent intent) {
        // Unlike the completed path, an ID of 0 is not rejected here; it is used in the query as
        // it is.
        final long downloadId = intent.getLongExtra("extra_download_id", 0);
        String packageName = null;
        String name = null;
        String[] projection = {
            "download_id",
            "name",
            "package_name"
        };
        String where = "download_id = ?";
        String[] whereArgs = new String[] { Long.toString(downloadId) };
        Cursor cursor = context.getContentResolver().query(BundleContract.CONTENT_URI,
                projection,
                where, whereArgs, null);
        try {
            if (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                packageName = cursor.getString(cursor.getColumnIndex("package_name"));
            }
        } finally {
            cursor.close();
        }

        // Without a matching row there is no name, so no notification, broadcast or cleanup
        // happens.
        if (name != null) {
            Integer failureCode;
            if (intent.hasExtra("extra_failure_code")) {
                // Kept nullable so the abort broadcast carries failure_code only when the incoming
                // intent had one.
                failureCode = intent.getIntExtra("extra_failure_code", 0);
            } else {
                failureCode = null;
            }
            notifyDownloadFailed(context, packageName, name, downloadId, failureCode);
        }
    }

    private void handleCompletedDownload(Context context, Intent intent) {
        // The application context is used from here on, so the install task started below does not
        // hold the receiver's context.
        context = context.getApplicationContext();

        final long downloadId = intent.getLongExtra("extra_download_id", 0);
        // 0 is the getLongExtra default, so it is treated as no ID.
        if (downloadId == 0) {
            Log.e("ApkDownloadReceiver", "Received invalid download ID from a completed download broadcast.");
            return;
        }

        final DownloadInfo downloadInfo = DownloadUtils.getCompletedDownloadInfo(context, downloadId);
        final boolean finished = downloadInfo.finished;
        final boolean succeeded = downloadInfo.succeeded;
        final String localFilename = downloadInfo.localFilename;

        String version_name = null;
        String package_name = null;
        String name = null;
        String downloading_uploaded_at = null;
        int download_retries = 0;
        String downloading_content_rating = null;

        ContentResolver resolver = context.getContentResolver();
        String[] selectionArgs = { Long.toString(downloadId) };
        // Columns are read below by position, so this order must match indices 0 to 5.
        String[] projection = new String[] {
            "package_name",
            "downloading_version",
            "downloading_uploaded_at",
            "name",
            "download_retries",
            "downloading_content_rating"
        };
        Cursor cursor = context.getContentResolver().query(BundleContract.CONTENT_URI, projection, "download_id = ?", selectionArgs, null);
        // nothing to do when the download is not known
        if (cursor == null) {
            return;
        }
        try {
            // A download with no bundle row is left alone; nothing is notified or removed.
            if (!cursor.moveToNext()) {
                return;
            }
            package_name = cursor.getString(0);
            version_name = cursor.getString(1);
            downloading_uploaded_at = cursor.getString(2);
            name = cursor.getString(3);
            download_retries = cursor.getInt(4);
            downloading_content_rating = cursor.getString(5);
        } finally {
            cursor.close();
        }

        if (package_name == null) {
            Log.w("ApkDownloadReceiver", "Received a download completion notification for " + downloadId + " which has not package information");
            // The download is removed without a notification, since there is no package for the
            // notification to open.
            DownloadUtils.removeDownload(context, downloadId);
            return;
        }

        Log.i("ApkDownloadReceiver", "Download complete for " + package_name);

        // A null file name is reported as a failure, which also removes the download and resets
        // the package's download fields.
        if (localFilename == null) {
            Log.w("ApkDownloadReceiver", "Download " + downloadId + " does not have an associated downloadPath - aborting");
            notifyDownloadFailed(context, package_name, name, downloadId, null);
            return;
        }

        // This flag feeds the size check, the metric and the install task.
        final boolean on_external = StorageSpace.isOnExternalStorage(localFilename);

        if (AppsUtils.isApkSizeMatching(context, localFilename, package_name, on_external)) {
            MetricsLogger.logMetric(context, "app_download_complete", "package", package_name, "version", version_name, "on_external", on_external ? "true" : "false");
            AppInstallTask task = new AppInstallTask(context, localFilename, name, package_name, version_name, downloading_content_rating,
                    downloading_uploaded_at, on_external);
            // THREAD_POOL_EXECUTOR lets this install run alongside other AsyncTasks instead of
            // waiting on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // delete any existing download_* fields
            updateDownloadFields(resolver, package_name, false);

            // do we want to retry, if so, retry
            if (!finished || succeeded) {
                // A size mismatch is retried when the download has not finished or reports
                // success; a finished download that did not succeed fails at once. Its download
                // fields were already cleared above with resetRetryCount false.
                ConnectivityManager connMgr = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                boolean isNetworkConnected = (networkInfo != null && networkInfo.isConnected());

                // With download_retries of 3 and a connected network, the download restarts; with
                // 4 it is reported failed. With no network nothing more happens and the download
                // stays in place. This class reads the count but never increments it.
                if (download_retries > 3) {
                    notifyDownloadFailed(context, package_name, name, downloadId, null);
                    return;
                } else if (isNetworkConnected) {
                    DownloadUtils.getDownloadManager(context).restart(new long[] { downloadId });
                }
            } else {
                notifyDownloadFailed(context, package_name, name, downloadId, null);
            }
        }
    }

    public static void updateDownloadFields(ContentResolver resolver, String packageName, boolean resetRetryCount) {
        // Writes the values that AppVersionStore.clearDownloadFields puts into a new ContentValues
        // to the package's version URI, with no selection.
        Uri uri = SharedAppsUtils.getVersionUri(packageName);
        ContentValues values = new ContentValues();
        AppVersionStore.clearDownloadFields(values, resetRetryCount);
        resolver.update(uri, values, null, null);
    }

    private void notifyDownloadFailed(Context context, String packageName, String name, long downloadId, Integer failureCode) {
        // The notification uses the package name as its tag and id 0, so a new failure for the
        // same package replaces the earlier notification.
        int notificationId = 0;

        // The two-argument AppDetailsIntent asks for the latest version; FLAG_ONE_SHOT means the
        // pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                new AppDetailsIntent(packageName, "ApkDownloadReceiver"), PendingIntent.FLAG_ONE_SHOT, Bundle.EMPTY);

        final CharSequence contentTitle = context.getText(R.string.failed_download) + " " + name;
        final CharSequence ticker = context.getText(R.string.failed_download) + " " + name;

        Notification notification = new Notification.Builder(context)
                .setContentTitle(contentTitle)
                .setContentText(ticker)
                .setTicker(ticker)
                .setContentIntent(pendingIntent)
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .build();

        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(packageName, notificationId, notification);

        ToastUtils.showDownloadFailed(context, name);

        // package_name and download_id are always sent; failure_code is added only when known.
        Intent intent = new Intent("tv.zalvetra.console.util.APP_DOWNLOAD_ABORTED");
        intent.putExtra("package_name", packageName);
        intent.putExtra("download_id", downloadId);
        if (failureCode != null) {
            intent.putExtra("failure_code", failureCode.intValue());
        }
        context.sendBroadcast(intent);

        // Cleanup comes last: the download is removed, then the download fields are cleared with
        // resetRetryCount true, unlike the mismatch path above.
        DownloadUtils.removeDownload(context, downloadId);

        ContentResolver resolver = context.getContentResolver();
        updateDownloadFields(resolver, packageName, true);
    }
}
