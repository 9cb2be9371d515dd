package tv.zalvetra.console.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.zalvetra.console.ui.OuyaAlertDialog;

/**
 * A BroadcastReceiver that cancels the dialog when it receives a broadcast.
 */
final class DialogDismissReceiver extends BroadcastReceiver {
    /**
     * Eject listener for the move dialog: it cancels the dialog, whose cancel listener stops the
     * listening.
     */
    final Activity activity;
    final OuyaAlertDialog dialog;

    DialogDismissReceiver(Activity activity, OuyaAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The dialog's cancel listener unregisters this receiver.
        dialog.cancel();
    }
}
