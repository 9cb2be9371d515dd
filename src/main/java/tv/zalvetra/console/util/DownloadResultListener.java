package tv.zalvetra.console.util;

import android.util.Log;

import java.util.Set;

/**
 * Tracks one batch. The four sets are shared with handleDownloadList. The batch is finished when
 * inFlight becomes empty.
 */
class DownloadResultListener implements DownloadResultCallback {
    final QueuedDownloadPoller owner;
    final Set<QueuedDownload> inFlight;
    final Set<QueuedDownload> remaining;
    final Set<QueuedDownload> failed;
    final Set<QueuedDownload> outOfSpace;

    DownloadResultListener(QueuedDownloadPoller owner, Set<QueuedDownload> inFlight, Set<QueuedDownload> remaining, Set<QueuedDownload> failed, Set<QueuedDownload> outOfSpace) {
        this.owner = owner;
        this.inFlight = inFlight;
        this.remaining = remaining;
        this.failed = failed;
        this.outOfSpace = outOfSpace;
    }

    @Override
    public void onDownloadResult(QueuedDownload download, DownloadResult result) {
        synchronized (inFlight) {
            inFlight.remove(download);
        }
        // Items that hit ERROR_MAX_QUEUED stay in remaining and failed. Because remaining is
        // subtracted before notices are shown, they are saved for a retry and not reported.
        if (result == DownloadResult.ERROR_ALREADY_INSTALLED) {
            // For already installed apps, mark them removed but do
            // not consider the download a failure
            remaining.remove(download);
            failed.remove(download);
        } else if (result == DownloadResult.SUCCESS) {
            // For successful results, remove the download as well, but
            // leave it in the failed queue so that a notice is
            // displayed to the user.
            remaining.remove(download);
        } else if (result == DownloadResult.ERROR_OUT_OF_SPACE) {
            remaining.remove(download);
            outOfSpace.add(download);
        } else if (result == DownloadResult.ERROR_MAX_QUEUED) {
            // If our downloads are too crowded, go ahead and save the
            // state of the world for later
            owner.saveRemainingQueue(remaining);
        } else {
            // For all other failures, just drop the download object and move on.
            Log.e("QueuedDownloadPollService", "Unable to start download for " + download.getTitle()
                    + " because " + result.name());
            remaining.remove(download);
            failed.remove(download);
        }

        // Take action when the downloads are all finished.
        synchronized (inFlight) {
            // Only the result that empties inFlight runs this. It saves the leftover queue first,
            // then shows notices.
            if (inFlight.size() == 0) {
                owner.saveRemainingQueue(remaining);
                owner.showDownloadNotices(failed, remaining, outOfSpace);
            }
        }
    }

}
