/*
 * Turns connectivity broadcasts into setConnected calls on the upload fragment. The
 * no-connectivity extra means offline, and when it is absent it defaults to false, which means
 * online.
 */
package tv.zalvetra.console.launcher.developer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

class ConnectivityReceiver extends BroadcastReceiver {

    final MakeUploadFragment fragment;

    ConnectivityReceiver(MakeUploadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            this.fragment.setConnected(false);
        } else {
            // setConnected(true) still checks the interface addresses and may switch to offline
            // itself.
            this.fragment.setConnected(true);
        }
    }
}
