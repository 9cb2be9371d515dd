package tv.zalvetra.console.launcher.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * While no countdown is active, shows the no-network state when a connectivity broadcast reports
 * that connectivity is lost.
 */
class UpdateConnectivityReceiver extends BroadcastReceiver {
    final UpdateActivity activity;

    UpdateConnectivityReceiver(UpdateActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!activity.countdownActive) {
            // The "noConnectivity" extra is ConnectivityManager.EXTRA_NO_CONNECTIVITY, and it
            // defaults to false when absent.
            boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
            if (noConnectivity) {
                activity.showNoNetwork();
            }
        }
    }
}
