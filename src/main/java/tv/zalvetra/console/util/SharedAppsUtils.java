package tv.zalvetra.console.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import tv.zalvetra.common.provider.bundle.BundleContract;
import tv.zalvetra.download.DownloadManager2;
import tv.zalvetra.download.DownloadQuery;
import tv.zalvetra.helpers.SqlWhereBuilder;

/**
 * Utility functions for shared ouya application code
 *
 */
public class SharedAppsUtils {

    /**
     * The URI used to launch to the application details activity on the launcher.
     */
    public static final Uri launcherDetailsUri = Uri.parse("ouya://launcher/details");

    /**
     * Returns the population of bytes to download that could conflict
     * with the downloads of new applications
     *
     * @param context global context
     * @param path path of download directory
     * @param exceptDownloadId a download id to exclude from the calculation
     * @return size in bytes of pending downloads
     */
    public static long getPendingDownloadBytes(Context context, String path, Long exceptDownloadId) {
        // Both column names are looked up by name below, so renaming one here requires changing
        // those lookups too.
        final String[] queueColumns = {"download_id",
                "latest_version_size"};
        final String queueWhere = SqlWhereBuilder.nullCondition(false, "download_id");
        final Cursor queueCurs = context.getContentResolver().query(BundleContract.CONTENT_URI,
                queueColumns, queueWhere, null, null);

        final DownloadManager2 downloadManager = (DownloadManager2)context.getApplicationContext().getSystemService(
                "ouya_app_download_manager");

        long pendingDownloadSize = 0;
        try {
            if (queueCurs.getCount() > 0) {
                while (queueCurs.moveToNext()) {
                    final long id = queueCurs.getLong(queueCurs.getColumnIndex("download_id"));
                    // A null exceptDownloadId excludes nothing; otherwise the Long is unboxed and
                    // compared by value.
                    if (exceptDownloadId != null && id == exceptDownloadId) {
                        continue;
                    }

                    long alreadyDownloaded = 0;
                    String destination = null;
                    final DownloadQuery query = downloadManager.createQuery();
                    query.setIds(id);
                    final Cursor cursor = downloadManager.query2(query);
                    try {
                        // If the download manager has no row for this id, the entry keeps 0 bytes
                        // and a null destination, so it is not counted.
                        if (cursor.moveToNext()) {
                            alreadyDownloaded = cursor.getLong(cursor
                                    .getColumnIndex("ouya_bytes_so_far"));
                            destination = cursor.getString(cursor
                                    .getColumnIndex("ouya_local_filename"));
                        }
                    } finally {
                        cursor.close();
                    }
                    if (destination != null && destination.startsWith("file://")) {
                        destination = destination.substring("file://".length());
                    }
                    // Only downloads headed for the same storage path count against it. This is a
                    // plain string prefix test.
                    if (destination != null && destination.startsWith(path)) {
                        // Twice the size, matching the doubling in hasSpaceFor, less what is
                        // already written: 100 MB size with 30 MB done reserves 170 MB.
                        pendingDownloadSize += queueCurs.getLong(
                                queueCurs.getColumnIndex("latest_version_size")
                                ) * 2 - alreadyDownloaded;
                    }
                }
            }
        } finally {
            queueCurs.close();
        }
        return pendingDownloadSize;
    }

    /**
     * Checks if the intended download location has enough free space.
     *
     * @param context global context
     * @param externalStorage check external storage (as opposed to internal)
     * @return true if the space is available for download
     */
    public static boolean hasSpaceFor(final Context context, long spaceRequired,
            boolean externalStorage) {
        // Same as the four-argument form with no download excluded.
        return hasSpaceFor(context, spaceRequired, externalStorage, null);
    }

    public static boolean hasSpaceFor(final Context context, long spaceRequired,
            boolean externalStorage, Long exceptDownloadId) {

        // Same as the full form with logging off.
        return hasSpaceFor(context, spaceRequired, externalStorage, exceptDownloadId, false);
    }

    /**
     * Needs double spaceRequired and a strict comparison. For 300 MB required with 1000 MB usable
     * and 400 MB pending, 600 is not less than 600, so the result is false.
     */
    public static boolean hasSpaceFor(final Context context, long spaceRequired,
            boolean externalStorage, Long exceptDownloadId, boolean verbose) {

        // Require double the space.
        long estimatedSizeRequired = (spaceRequired * 2);

        final String path;
        if (externalStorage) {
            path = Environment.getExternalStorageDirectory().getPath();
        } else {
            path = FileUtils.getStoragePath();
        }
        final long available = StorageSpace.getAvailableBytes(context, path);
        final long pending = getPendingDownloadBytes(context, path, exceptDownloadId);
        // This can go negative when the pending downloads exceed the usable space; the result is
        // then false.
        final long computedAvailable = available - pending;

        if (verbose) {
            Log.d("SharedAppsUtils", String.format(
                    "Path: %s\nQueue size: %d\nAvailable: %d\nComputed available: %d\nRequired: %d",
                    path, pending, available, computedAvailable, estimatedSizeRequired));
        }
        return estimatedSizeRequired < computedAvailable;
    }

    /**
     * packageName goes into the URI as is, with no escaping.
     */
    public static Uri getVersionUri(String packageName) {
        return Uri.parse(String.format("content://%s/packages/%s",
                "tv.zalvetra.app.version", packageName));
    }
}
