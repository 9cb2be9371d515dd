/*
 * Listens for the app's own uninstall result broadcasts on behalf of an UninstallMultipleTask. For
 * a package in the task's set, a failure posts an uninstall-failed toast to the main looper and
 * logs a metric. Every matching broadcast, success or failure, wakes the task so it moves on to
 * the next package.
 */
package tv.zalvetra.console.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import tv.zalvetra.metrics.MetricsLogger;

class UninstallMultipleReceiver extends BroadcastReceiver
{
    final UninstallMultipleTask task;

    UninstallMultipleReceiver(UninstallMultipleTask task)
    {
        super();
        this.task = task;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("UninstallMultipleTask", "Got action: "+intent.getAction());
        
        // Nothing is done on success since the version info is already
        // cleared before the uninstall starts.
        String action = intent.getAction();
        final String packageName = intent.getStringExtra("package_name");
        // Broadcasts for packages outside the set, or without package_name, are ignored and do not
        // wake the task.
        if (task.packages.contains(packageName))
        {
            try
            {
                if ("tv.zalvetra.PACKAGE_UNINSTALL_FAILED".equals(action))
                {
                    Handler handler = new Handler(Looper.getMainLooper());
                    final Context appContext = context;
                    handler.post(new ShowInstallFailedRunnable(this, appContext, packageName));
                    
                    MetricsLogger.logMetric(context, "app_remove_failed",
                            "package", packageName);
                }
            }
            finally
            {
                // Runs in finally, so the task is woken even if posting the toast or logging
                // throws.
                Log.d("UninstallMultipleTask", "Continuing uninstall");
                synchronized (task.lock)
                {
                    task.lock.notifyAll();
                }
            }
        }             
    }
}
