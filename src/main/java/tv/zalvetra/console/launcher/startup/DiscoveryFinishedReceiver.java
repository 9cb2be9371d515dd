/*
 * Broadcast receiver bound to one PairControllersActivity: each received intent, whatever it
 * carries, leads to a call to that activity's clearCurrentActivity. The class does not register
 * itself.
 */
package tv.zalvetra.console.launcher.startup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts a new discovery run each time Bluetooth discovery finishes, so scanning goes on while
 * the pairing screen is shown.
 */
class DiscoveryFinishedReceiver extends BroadcastReceiver {
    final PairControllersActivity activity;

    DiscoveryFinishedReceiver(PairControllersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.clearCurrentActivity();
    }
}
