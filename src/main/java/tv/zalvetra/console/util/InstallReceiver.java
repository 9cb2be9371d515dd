/*
 * Base for the three install-result receivers that AppInstallTask chooses between.
 */
package tv.zalvetra.console.util;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

abstract class InstallReceiver extends BroadcastReceiver {

    final AppInstallTask task;

    InstallReceiver(AppInstallTask task) {
        this.task = task;
    }
    
    /**
     * Supplies the filter that AppInstallTask registers this receiver with.
     */
    abstract IntentFilter buildFilter();
}
