/*
 * Logs the cancellation, then calls cancelDownload on the task held by the owning
 * DownloadCallback.
 */
package tv.zalvetra.console.util;

import android.util.Log;

class CancelDownloadRunnable implements Runnable
{
    final DownloadCallback owner;

    CancelDownloadRunnable(final DownloadCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        Log.e("DownloadApkTask", "Download cancelled");
        this.owner.task.cancelDownload();
    }
}
