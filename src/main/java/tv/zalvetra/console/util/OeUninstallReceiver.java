/*
 * Handles the OE installer's result for the one package an UninstallTask is removing. A failure
 * posts an uninstall-failed toast to the main looper, rebroadcasts the result as the app's own
 * tv.zalvetra.PACKAGE_UNINSTALL_FAILED and logs a metric. A success clears the stored version
 * info, deletes mods when the task asks for it, rebroadcasts tv.zalvetra.PACKAGE_UNINSTALLED and
 * logs a metric. Both rebroadcasts carry package_name, and that is what UninstallMultipleReceiver
 * matches on.
 */
package tv.zalvetra.console.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import tv.zalvetra.console.launcher.apps.AppVersionStore;
import tv.zalvetra.metrics.MetricsLogger;

class OeUninstallReceiver extends BroadcastReceiver
{
    final UninstallTask task;

    OeUninstallReceiver(UninstallTask task)
    {
        super();
        this.task = task;
    }

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        String action = intent.getAction();
        Log.d("UninstallTask", "Got action: "+intent.getAction());
        String packageName = intent.getStringExtra("package_name");

        // Broadcasts for other packages, or ones with no package_name extra, are ignored and leave
        // the receiver registered.
        if (task.packageName.equals(packageName)) {
            if ("tv.zalvetra.oe.installer.PACKAGE_UNINSTALL_FAILED".equals(action)) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new ShowOeUninstallFailedRunnable(this));
                
                Intent returned = new Intent(
                        "tv.zalvetra.PACKAGE_UNINSTALL_FAILED");
                returned.putExtra("package_name", task.packageName);
                task.context.sendBroadcast(returned);
                
                MetricsLogger.logMetric(context, "app_remove_failed",
                        "package", task.packageName);
            } else if ("tv.zalvetra.oe.installer.PACKAGE_UNINSTALLED"
                    .equals(action)) {
                AppVersionStore appVersionStore = new AppVersionStore(
                        task.context);
                appVersionStore.removeAllInformation(task.packageName);
                if (task.removeFromDatabase) {
                    task.contentStore.deleteAllMods(task.packageName);
                }
                Intent returned = new Intent("tv.zalvetra.PACKAGE_UNINSTALLED");
                returned.putExtra("package_name", task.packageName);
                task.context.sendBroadcast(returned);

                MetricsLogger.logMetric(context, "app_removed",
                        "package", task.packageName);
            }
            // Unregisters from the application context, the same context UninstallTask registered
            // on, after the first matching broadcast of either action.
            task.context.getApplicationContext().unregisterReceiver(this);
        }
    }
}
