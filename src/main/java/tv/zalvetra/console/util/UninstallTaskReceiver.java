/*
 * Handles the app's own uninstall result for an UninstallTask's package. A failure posts an
 * uninstall-failed toast to the main looper, and a success deletes mods when removeFromDatabase is
 * set. Unlike the other receivers, it leaves the stored version info and metrics alone.
 */
package tv.zalvetra.console.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

class UninstallTaskReceiver extends BroadcastReceiver
{
    final UninstallTask task;

    UninstallTaskReceiver(UninstallTask task)
    {
        super();
        this.task = task;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        String receivedPackage = intent.getStringExtra("package_name");
        if (task.packageName.equals(receivedPackage))
        {
            if ("tv.zalvetra.PACKAGE_UNINSTALL_FAILED".equals(action))
            {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new ShowUninstallFailedRunnable(this));
            } else if ("tv.zalvetra.PACKAGE_UNINSTALLED".equals(action)) {
                if (task.removeFromDatabase) {
                    task.contentStore.deleteAllMods(task.packageName);
                }
            }
            // Unregisters after the first matching broadcast; broadcasts for other packages leave
            // it registered.
            task.context.getApplicationContext().unregisterReceiver(this);
        }
    }
}
