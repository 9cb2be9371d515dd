package tv.zalvetra.console.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.zalvetra.console.api.ResultCallback;

/**
 * BroadcastReceiver for ChooseDownloadLocationActivity.
 */
final class StorageResultReceiver extends BroadcastReceiver {

    /** The callback to pass the result to */
    final ResultCallback callback;
    /** Application context */
    final Context appContext;

    /**
     * Constructor for {@code StorageResultReceiver}.
     *
     * @param appContext Application context
     * @param callback The callback to pass the result to
     */
    StorageResultReceiver(Context appContext, ResultCallback callback) {
        this.appContext = appContext;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Make sure the BroadcastReceiver is only run once
        appContext.unregisterReceiver(this);
        // A missing extra reads as INVALID_STORAGE's value.
        StorageLocation location = StorageLocation.fromValue(intent.getIntExtra("extra_result_code",
                StorageLocation.INVALID_STORAGE.getValue()));
        // Only the two real locations are successes; any other result completes without a
        // location.
        switch (location) {
        case INTERNAL_STORAGE:
        case EXTERNAL_STORAGE:
            callback.onSuccess(location);
            break;
        default:
            callback.onComplete();
            break;
        }
    }
}
