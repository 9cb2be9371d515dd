/*
 * Lets a download task report one queued download's outcome to a listener.
 */
package tv.zalvetra.console.util;

public interface DownloadResultCallback {
    public void onDownloadResult(QueuedDownload download, DownloadResult result);
}
