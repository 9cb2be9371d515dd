/*
 * Listens for the storage-removal broadcasts that the progress dialog registers it for. On the
 * first one that carries an action, it switches that dialog's message to the success text. It then
 * schedules the dialog's dismissal one second later through the dialog's handler.
 */
package tv.zalvetra.console.util.unmount;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertDialog;

/**
 * Broadcast listener for unmounted media.
 */
class MediaUnmountReceiver extends BroadcastReceiver {

    /**
     * Starts true and is cleared on the first handled broadcast, so any further matching
     * broadcasts are ignored.
     */
    private boolean pending = true;

    final UnmountProgressDialog fragment;

    MediaUnmountReceiver(UnmountProgressDialog fragment) {
        this.fragment = fragment;
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only handle the first broadcast
        if ((intent.getAction() != null) && pending) {
            pending = false;
            Dialog dialog = fragment.getDialog();
            String message = fragment.getString(R.string.success);
            if (dialog instanceof ProgressDialog) {
                ProgressDialog progress = (ProgressDialog) dialog;
                progress.setMessage(message);
                progress.setIndeterminate(false);
            } else if (dialog instanceof OuyaAlertDialog) {
                ((OuyaAlertDialog) dialog).setMessage(message);
            }
            // The 1000 ms delay keeps the success text on screen for a second before
            // DismissRunnable dismisses the fragment; the handler comes from the fragment's
            // onActivityCreated.
            fragment.handler.postDelayed(new DismissRunnable(this), 1000);
        }
    }
}
