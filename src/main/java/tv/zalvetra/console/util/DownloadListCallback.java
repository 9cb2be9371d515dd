/*
 * Receives the reply to the poller's queued-downloads request and hands control back to it. The
 * reply text on success, or an empty string on error, goes to handleDownloadList, where an empty
 * string adds no server entries but saved ones are still retried. Each of the three callbacks
 * calls scheduleNextPoll, which reopens the poller for its next request.
 */
package tv.zalvetra.console.util;

import android.os.Bundle;
import android.util.Log;

import tv.zalvetra.console.api.ResultCallback;

class DownloadListCallback implements ResultCallback<String> {
    final QueuedDownloadPoller owner;

    DownloadListCallback(QueuedDownloadPoller owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(final String result) {
        owner.handleDownloadList(result);
        owner.scheduleNextPoll();
    }

    @Override
    public void onError(final int errorCode, final String errorMessage,
            final Bundle optionalData) {

        Log.w("QueuedDownloadPollService", "Error getting downloads: " + errorCode +
                " [" + errorMessage + "]");

        // Ensure any downloads failures are handled
        owner.handleDownloadList("");
        owner.scheduleNextPoll();
    }

    @Override
    public void onComplete() {
        owner.scheduleNextPoll();
    }

}
