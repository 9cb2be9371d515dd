/*
 * Shows a toast for one install result and then unregisters itself from the application context,
 * where InstallCallback registered it. Any action other than installed, which means the failed
 * action in its filter, counts as failure.
 */
package tv.zalvetra.console.launcher.developer.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.zalvetra.console.R;
import tv.zalvetra.console.util.ToastUtils;

class InstallResultReceiver extends BroadcastReceiver {
    final InstallCallback callback;

    InstallResultReceiver(InstallCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("tv.zalvetra.PACKAGE_INSTALLED")) {
            ToastUtils.showToastResource(context, R.string.make_upload_status_installed);
        } else {
            ToastUtils.showToastResource(context, R.string.make_upload_status_install_failed);
        }
        // Unregisters from the same application context it was registered on, so later broadcasts
        // don't reach it.
        context.getApplicationContext().unregisterReceiver(this);
    }
}
