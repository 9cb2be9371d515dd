/*
 * Uninstalls a batch of packages one at a time on a background thread, and only when
 * ConfigManager.isDebug() is true; otherwise it does nothing. One UninstallMultipleReceiver is
 * registered for the whole batch. For each package, the stored version info is cleared and an
 * UninstallTask is started, and this thread then waits on lock until the receiver reports that
 * package's result.
 */
package tv.zalvetra.console.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import tv.zalvetra.console.launcher.apps.AppVersionStore;

public class UninstallMultipleTask extends AsyncTask<Void, Void, Void>
{
    /**
     * A set, so duplicate names in the array are uninstalled once, in hash order rather than array
     * order.
     */
    Set<String> packages = new HashSet<String>();
    final Object lock = new Object();
    Context context;

    public UninstallMultipleTask(Context context, String[] packages)
    {
        super();
        this.context = context;
        this.packages.addAll(Arrays.asList(packages));
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        if (ConfigManager.isDebug())
        {
            AppVersionStore appVersionStore = new AppVersionStore(context);
            Context applicationContext = context.getApplicationContext();
            IntentFilter uninstallFilter = new IntentFilter(
                    "tv.zalvetra.PACKAGE_UNINSTALLED");
            uninstallFilter.addAction("tv.zalvetra.PACKAGE_UNINSTALL_FAILED");
            BroadcastReceiver uninstallReceiver = new UninstallMultipleReceiver(this);
            applicationContext.registerReceiver(uninstallReceiver,
                    uninstallFilter);
            for (String pkg : packages)
            {
                appVersionStore.removeAllInformation(pkg);
                Log.d("UninstallMultipleTask", "Clearing out all info for: " + pkg);
                // Passes clearData true and removeFromDatabase false, so the package's mods stay
                // in the content store.
                UninstallTask uninstallAsyncTask = new UninstallTask(pkg,
                        true, false, context);
                // The thread pool executor lets the UninstallTask run while this thread waits,
                // instead of queueing it behind this task on the serial executor.
                synchronized (lock)
                {
                    // Started while holding the lock, so the receiver's notify cannot come before
                    // the wait.
                    uninstallAsyncTask
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    try
                    {
                        lock.wait();
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt unregisters the receiver and abandons the remaining
                        // packages.
                        Log.d("UninstallMultipleTask", "Interrupted while uninstalling packages");
                        applicationContext.unregisterReceiver(uninstallReceiver);
                        return null;
                    }
                }
            }
            Log.d("UninstallMultipleTask", "Finished uninstalling packages");
            applicationContext.unregisterReceiver(uninstallReceiver);
        }
        return null;
    }
}
