/*
 * Ends the purchase activity with its result. A success sets OK and starts the queued download
 * poller before finishing. An error, or a completion without success, sets CANCELED.
 */
package tv.zalvetra.console.launcher.store;

import android.app.Activity;
import android.os.Bundle;

import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.util.QueuedDownloadPoller;

class PurchaseActivityCallback implements ResultCallback {
    final PurchaseActivity activity;
    
    PurchaseActivityCallback(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object resultObj) {
        @SuppressWarnings("unused")
        String identifier = (String) resultObj;
        activity.setResult(Activity.RESULT_OK);
        QueuedDownloadPoller.getInstance(activity).start();
        activity.finish();
    }

    @Override
    public void onError(int code, String msg, Bundle bundle) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    @Override
    public void onComplete() {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
