/*
 * Logs whether removing one uuid from the server queue worked; neither outcome changes poller
 * state, so an entry whose removal failed is simply fetched again on a later poll.
 */
package tv.zalvetra.console.util;

import android.os.Bundle;
import android.util.Log;

import tv.zalvetra.console.api.BaseCallback;

class RemoveFromQueueCallback extends BaseCallback<String> {
    final QueuedDownloadPoller owner;
    final String uuid;

    RemoveFromQueueCallback(QueuedDownloadPoller owner, String uuid) {
        this.owner = owner;
        this.uuid = uuid;
    }

    @Override
    public void onSuccess(final String result) {
        Log.v("QueuedDownloadPollService", "Successfully removed [" + this.uuid
                + "] from web queue");
    }

    @Override
    public void onError(final int errorCode, final String errorMessage,
            final Bundle optionalData) {
        Log.e("QueuedDownloadPollService", "Failed to remove [" + this.uuid
                + "] from web queue: " + errorMessage + "[" + errorCode + "]");
    }
}
