/*
 * Cleans up after a system package removal of an UninstallTask's package: it clears the stored
 * version info, deletes mods if requested, logs a metric, then unregisters. Unlike
 * OeUninstallReceiver, it sends no broadcast of its own.
 */
package tv.zalvetra.console.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.zalvetra.console.launcher.apps.AppVersionStore;
import tv.zalvetra.metrics.MetricsLogger;

class PackageRemovedReceiver extends BroadcastReceiver
{
    final UninstallTask task;

    PackageRemovedReceiver(UninstallTask task)
    {
        super();
        this.task = task;
    }

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        // The data is a package: URI, so its scheme-specific part is the bare package name.
        String packageName = intent.getData().getSchemeSpecificPart();

        if (task.packageName.equals(packageName)) {
            AppVersionStore appVersionStore = new AppVersionStore(
                    task.context);
            appVersionStore.removeAllInformation(task.packageName);
            if (task.removeFromDatabase) {
                task.contentStore.deleteAllMods(task.packageName);
            }

            MetricsLogger.logMetric(context, "app_removed",
                    "package", task.packageName);

            task.context.getApplicationContext().unregisterReceiver(this);
        }
    }
}
