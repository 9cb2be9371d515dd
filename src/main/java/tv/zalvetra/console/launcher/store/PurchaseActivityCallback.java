package tv.zalvetra.console.launcher.store;

import android.app.Activity;
import android.os.Bundle;

import tv.zalvetra.console.api.ab;
import tv.zalvetra.console.util.QueuedDownloadPoller;

/**
 * Closes the activity when the purchase ends. Only the result path reports RESULT_OK and starts
 * the download poller before finishing.
 */
class PurchaseActivityCallback implements ab {
    final PurchaseActivity activity;
    
    PurchaseActivityCallback(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object resultObj) {
        @SuppressWarnings("unused")
        String identifier = (String) resultObj;
        activity.setResult(Activity.RESULT_OK);
        QueuedDownloadPoller.getInstance(activity).start();
        activity.finish();
    }

    @Override
    public void a(int code, String msg, Bundle bundle) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    @Override
    public void a() {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
