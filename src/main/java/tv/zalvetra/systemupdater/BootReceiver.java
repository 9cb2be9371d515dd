/*
 * On a broadcast, records the current time as boot_timestamp and starts two background tasks. One
 * uninstalls each package that AppVersionStore lists as installing; StaleInstallCleaner drops
 * stale download records.
 */
package tv.zalvetra.systemupdater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import tv.zalvetra.console.launcher.apps.AppVersionStore;
import tv.zalvetra.console.util.UninstallMultipleTask;

public class BootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("UpdateBootReceiver", "Received: " + intent.toString());
    SharedPreferences prefs = context.getSharedPreferences("AutoUpdate", Context.MODE_PRIVATE);
    prefs.edit().putLong("boot_timestamp", System.currentTimeMillis()).apply();
    checkInstallingApps(context);
    scheduleStaleCleanup(context);
  }

  private void checkInstallingApps(Context context) {
    String[] apps = AppVersionStore.getInstallingPackages(context);
    // This is only a warning: every listed package is still passed on, and an empty list still
    // starts the task.
    if (apps.length > 1) {
      Log.w("UpdateBootReceiver", "Somehow multiple apps were installing at the same time.");
    }
    // The thread pool lets this task and the cleaner run side by side instead of waiting in
    // AsyncTask's serial queue.
    new UninstallMultipleTask(context, apps)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void scheduleStaleCleanup(Context context) {
    new StaleInstallCleaner(this, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
}
