/*
 * Broadcast receiver that logs each action it gets and schedules a delayed refresh of the
 * preferred package on the main thread.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class BtcReceiver extends BroadcastReceiver {
    final BtcController controller;

    BtcReceiver(final BtcController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d("BtcController", "Got action: " + intent.getAction());
        Handler h = new Handler(Looper.getMainLooper());
        // Each broadcast gets a new main-looper handler and its own refresh 750 ms later, so
        // several broadcasts close together each cause a refresh. The package is read when the
        // refresh runs, not at this point.
        h.postDelayed(new BtcDelayedRefresh(this), 750);
    }
}
