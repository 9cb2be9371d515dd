/*
 * Receiver that ignores the broadcast's contents and, on every intent it is registered for,
 * reapplies the pairing activity's system UI flags.
 */
package tv.zalvetra.console.launcher.startup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PairingBroadcastReceiver extends BroadcastReceiver {
    final PairControllersActivity activity;

    PairingBroadcastReceiver(PairControllersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.applySystemUiFlags();
    }
}
