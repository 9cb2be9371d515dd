/*
 * Watches a group of downloads in the background and drives a progress bar until they end. Each
 * polling pass queries the download manager rows for the ids, sums their sizes and bytes received,
 * and folds each row's control value into three flags that decide whether to stop, wait or report
 * success. Shown progress adds a fixed share for downloads that completed before this task began
 * to the byte progress of those still listed. The result reaches the listener through
 * onPostExecute on the main thread.
 */
package tv.zalvetra.console.launcher.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import java.util.Arrays;

import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.download.DownloadManager2;

public class DownloadMonitorTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Single-download form: totalCount becomes 1 and nothing counts as already completed.
     */
    public DownloadMonitorTask (Context context, ProgressBar progressBar, long downloadId, DownloadMonitorListener listener) {
        this(context, progressBar, new long[] {downloadId}, listener);
    }

    public DownloadMonitorTask (Context context, ProgressBar progressBar, long[] downloadIds, DownloadMonitorListener listener) {
        this(context, progressBar, downloadIds, downloadIds.length, listener);
    }

    /**
     * totalCount may exceed downloadIds.length when earlier downloads of the same batch have
     * finished; the difference becomes completedCount. totalCount must be positive, or the next
     * lines divide by zero.
     */
    public DownloadMonitorTask (Context context, ProgressBar progressBar, long[] downloadIds, int totalCount, DownloadMonitorListener listener) {
        downloadService = (DownloadManager2) context.getApplicationContext().getSystemService("ouya_app_download_manager");
        this.progressBar = progressBar;
        this.downloadIds = downloadIds;
        this.listener = listener;
        this.totalCount = totalCount;
        this.completedCount = totalCount - downloadIds.length;
        // The integer division happens first: with totalCount 3 and 1 completed, 100/3 = 33 and
        // then 33*1 = 33.
        this.baseProgress = 100 / this.totalCount * this.completedCount;

        if (ConfigManager.isDebug())
            Log.d("DownloadMonitor",
                    String.format("Initializing download monitor for %s with %d already completed.",
                            Arrays.toString(downloadIds),
                            completedCount));
    }

    /**
     * Linear scan; a null id array contains nothing.
     */
    public boolean containsDownload(long id) {
        if (downloadIds != null) {
            for (long test : downloadIds) {
                if (test == id) {
                    return true;
                }
            }
        }
        return false;
    }

    public void cancelDownloads() {
        Log.d("DownloadMonitor", "Cancelling download " + Arrays.toString(downloadIds));
        // Removes the downloads before stopping the loop, which checks isCancelled at the top of
        // each pass.
        downloadService.remove(downloadIds);
        cancel(true);
    }

    protected void notifyFinished(Boolean success) {
        listener.onFinished(success);
    }

    @Override
    protected void onPreExecute() {
        progressBar.setMax(100);
        progressBar.setProgress(0);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        for (Integer value : progress) {
            // Any value not above the last one shown makes the whole update be ignored, so the bar
            // never moves backward.
            if(value <= lastProgress) {
                return;
            } else {
                lastProgress = value;
            }
        }

        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setProgress(lastProgress);
    }

    protected Boolean pollDownloads(Void... voids) {
        while (!isCancelled()) {
            // isPaused and didDownloadSucceed stay set only while every download is in that state
            boolean didDownloadSucceed = true;
            // Set by any row that asks for more polling; if no row sets it, the downloads are
            // removed and false is returned.
            boolean shouldKeepPolling = false;
            boolean isPaused = true;

            long totalSize = 0, totalSoFar = 0;
            Cursor c = downloadService.query2(downloadService.createQuery().setIds(downloadIds));
            try {
                while (c.moveToNext()) {
                    int control = c.getInt(c
                            .getColumnIndex("control"));
                    int idxTotal = c.getColumnIndex("ouya_total_size");
                    int idxSoFar = c.getColumnIndex("ouya_bytes_so_far");
                    long fileSize = c.getLong(idxTotal);
                    long fileSoFar = c.getLong(idxSoFar);
                    totalSize += fileSize;
                    totalSoFar += fileSoFar;

                    // Values 0, 2 and 5 clear success and pause and keep polling. Value 1 clears
                    // success but leaves pause set. Value 4 keeps polling and clears only pause,
                    // so a set made only of 4s is reported as success. Value 6 clears success and
                    // pause without asking to poll. Any other value changes nothing.
                    switch(control) {
                        case 0:
                        case 2:
                        case 5:
                            didDownloadSucceed = false;
                            shouldKeepPolling = true;
                            isPaused = false;
                            break;
                        case 1:
                            didDownloadSucceed = false;
                            shouldKeepPolling = true;
                            break;
                        case 4:
                            shouldKeepPolling = true;
                            isPaused = false;
                            break;
                        case 6:
                            didDownloadSucceed = false;
                            isPaused = false;
                            break;
                        default:
                            break;
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even if a column lookup throws.
                c.close();
            }

            // This also covers a query that returns no rows, since then nothing sets
            // shouldKeepPolling.
            if (!shouldKeepPolling) {
                downloadService.remove(downloadIds);
                return false;
            }

            // When every row left pause set, the loop waits half a second and skips the success
            // check, then still publishes progress and sleeps the usual second below.
            if (isPaused) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            } else if (didDownloadSucceed) {
                // Publishing 100 before returning lets the bar reach the end, since onPostExecute
                // only notifies the listener.
                publishProgress(100);
                return true;
            }

            // Each download is weighted equally. With totalCount 2, baseProgress 50 and 30 of 60
            // bytes received by the one left: (100*30/60)*1/2 + 50 = 75.
            // Unknown sizes (0) count as no progress yet.
            long percentComplete = (totalSize > 0 ? (100 * totalSoFar / totalSize) * downloadIds.length / totalCount : 0) + baseProgress;
            publishProgress((int)percentComplete);

            if (ConfigManager.isDebug())
                Log.v("DownloadMonitor",
                      "Downloads " + Arrays.toString(downloadIds) + " are at " + percentComplete + "% complete");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        // Reached only after cancellation; AsyncTask then calls onCancelled instead of
        // onPostExecute, so the listener is not told.
        return null;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Runs on a worker thread; the loop sleeps between passes, so it must not run on the main
        // thread.
        return pollDownloads();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        notifyFinished(success);
    }

    private DownloadManager2 downloadService;
    private ProgressBar progressBar;
    private long[] downloadIds;
    private DownloadMonitorListener listener;
    /**
     * Highest percentage shown so far; starting at 0 means a first update of 0 is ignored.
     */
    private int lastProgress = 0;
    /**
     * Percentage credited to downloads that completed before this task began, fixed at
     * construction.
     */
    private int baseProgress;
    private int totalCount;
    private int completedCount;
}
