/*
 * Static helpers over the app download manager service for looking up, removing and querying
 * downloads and for computing combined progress. getCompletedDownloadInfo and getProgressPercent
 * query by id and close their cursors in finally blocks. queryDownloads returns an open cursor
 * that the caller must close.
 */
package tv.zalvetra.console.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import tv.zalvetra.download.DownloadManager2;
import tv.zalvetra.download.DownloadQuery;

public class DownloadUtils
{
    public static DownloadManager2 getDownloadManager(Context context)
    {
        // The service is looked up through the application context, so the same manager is reached
        // from any component.
        return (DownloadManager2) context.getApplicationContext().getSystemService("ouya_app_download_manager");
    }

    public static int removeDownload(Context context, long downloadId)
    {
        final DownloadManager2 dm = getDownloadManager(context);
        // Returns whatever the manager's remove reports for this single id.
        return dm.remove(new long[] { downloadId });
    }

    public static DownloadInfo getCompletedDownloadInfo(Context context, long downloadId)
    {
        final DownloadManager2 dm = getDownloadManager(context);
        Log.d("DownloadUtils", "Getting completed download info for: " + downloadId);
        // If the id has no row, the returned info keeps finished and succeeded false and a null
        // filename.
        final Cursor cur = dm.query2(dm.createQuery().setIds(downloadId));
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.downloadId = downloadId;
        try {
            if (cur.moveToNext()) {
                Log.d("DownloadUtils", "Found download info");
                // Only control value 4 marks the download unfinished; value 6 marks it finished
                // with success read from the status column; any other value marks it finished
                // while succeeded stays false.
                final int control = cur.getInt(cur.getColumnIndex("control"));
                switch (control) {
                    case 4:
                        downloadInfo.finished = false;
                        break;
                    case 6:
                        downloadInfo.finished = true;
                        downloadInfo.succeeded = isStatusOk(cur);
                        break;
                    default:
                        downloadInfo.finished = true;
                        break;
                }
                downloadInfo.localFilename = cur.getString(cur.getColumnIndex("ouya_local_filename"));
                if ((downloadInfo.localFilename != null) && downloadInfo.localFilename.startsWith("file://")) {
                    downloadInfo.localFilename = downloadInfo.localFilename.substring("file://".length());
                }
                if (ConfigManager.isDebug()) {
                    Log.d("DownloadUtils", "Using DownloadManager's filename: " + downloadInfo.localFilename);
                }
            } else {
                Log.d("DownloadUtils", "Didn't find any download info.");
            }
        } finally {
            cur.close();
        }
        return downloadInfo;
    }

    private static boolean isStatusOk(Cursor cur)
    {
        final int status = cur.getInt(cur.getColumnIndex("ouya_staus_code"));
        // Any status other than these two counts as success.
        return status != 198 &&
                status != 199;
    }

    public static void cancelDownload(Context context, long downloadId)
    {
        final DownloadManager2 dm = getDownloadManager(context);
        // Same removal as removeDownload, but the result is dropped.
        dm.remove(new long[] { downloadId });
    }

    public static Cursor queryDownloads(Context context, int... statuses)
    {
        final DownloadManager2 dm = (DownloadManager2) context.getApplicationContext().getSystemService("ouya_app_download_manager");
        DownloadQuery query = dm.createQuery();
        // Only downloads whose status is in the given list are returned; the caller owns the
        // cursor.
        query.setStatuses(statuses);
        return dm.query2(query);
    }

    /**
     * Each finished item counts 100 / totalCount in integer steps, and the bytes of pending items
     * add their share. Example: 4 items, 2 pending, and 50 of 100 bytes done gives 50 + 25 = 75.
     */
    public static int getProgressPercent(Context context, long[] downloadIds, int totalCount)
    {
        // Zero is rejected here; a negative count is not checked.
        if (totalCount == 0) {
            throw new IllegalArgumentException("Total items must not be zero.");
        }
        // Share of the items that are no longer pending
        int progress = 100 / totalCount * (totalCount - downloadIds.length);
        // Integer division drops the remainder: with 3 items, each finished one counts 33, so all
        // three finished gives 99.
        final DownloadManager2 dm = (DownloadManager2) context.getApplicationContext().getSystemService("ouya_app_download_manager");
        // Ids with no matching row add nothing to either byte total.
        final Cursor cur = dm.query2(dm.createQuery().setIds(downloadIds));
        try {
            long totalSize = 0;
            long downloadedSize = 0;
            while (cur.moveToNext()) {
                final long total = cur.getLong(cur.getColumnIndex("ouya_total_size"));
                final long current = cur.getLong(cur.getColumnIndex("ouya_bytes_so_far"));
                totalSize += total;
                downloadedSize += current;
            }
            // When there are no rows or no known sizes, the byte share is skipped and only
            // finished items count.
            if (totalSize != 0) {
                // Multiplying before dividing keeps precision. For example, 3 items with 1 pending
                // and 200 of 400 bytes give 200*100*1/400/3 = 16, added to 66.
                progress += (int) (downloadedSize * 100 * downloadIds.length / totalSize / totalCount);
            }
        } finally {
            cur.close();
        }
        return progress;
    }
}
