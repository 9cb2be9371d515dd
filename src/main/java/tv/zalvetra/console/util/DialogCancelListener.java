/*
 * Handles cancellation of the storage move dialog by unregistering the eject receiver from the
 * activity and then ending the flow with onComplete. It also runs when DialogDismissReceiver
 * cancels the dialog on a media eject.
 */
package tv.zalvetra.console.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;

import tv.zalvetra.console.api.ResultCallback;

/**
 * A cancel listener that unregisters the broadcast receiver and calls onComplete on
 * the user-supplied callback.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Activity activity;
    final BroadcastReceiver receiver;
    final ResultCallback callback;

    DialogCancelListener(Activity activity, BroadcastReceiver receiver, ResultCallback callback) {
        this.activity = activity;
        this.receiver = receiver;
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The receiver must still be registered on this same activity, or Android throws here.
        activity.unregisterReceiver(receiver);
        callback.onComplete();
    }
}
