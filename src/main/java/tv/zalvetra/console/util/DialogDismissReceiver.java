package tv.zalvetra.console.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.zalvetra.console.ui.OuyaAlertDialog;

/**
 * A BroadcastReceiver that unregisters itself and cancels the dialog when it receives a broadcast.
 */
final class DialogDismissReceiver extends BroadcastReceiver {
    /**
     * Eject listener for the move dialog: it stops listening, then cancels the dialog.
     */
    final Activity activity;
    final OuyaAlertDialog dialog;

    DialogDismissReceiver(Activity activity, OuyaAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregister first so no further broadcast reaches an already-cancelled dialog.
        activity.unregisterReceiver(this);
        dialog.cancel();
    }
}
