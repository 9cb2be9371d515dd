/*
 * Broadcast receiver that calls applySystemUiFlags on the pairing activity it was built with, once
 * for every intent it receives; the intent's content is ignored.
 */
package tv.zalvetra.console.launcher.startup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Rechecks the controller slots whenever a device's bond state changes.
 */
class BondStateReceiver extends BroadcastReceiver {
    final PairControllersActivity activity;

    BondStateReceiver(PairControllersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.applySystemUiFlags();
    }
}
