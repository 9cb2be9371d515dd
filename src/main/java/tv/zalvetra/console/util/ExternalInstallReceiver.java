/*
 * Receives the external installer's result broadcasts for an AppInstallTask and records the
 * outcome. Broadcasts for other packages are ignored and leave the receiver registered. For the
 * task's package, the download record is removed, UI feedback is posted to the main looper, and
 * the receiver unregisters itself. Success also deletes the APK, writes the installed version,
 * rating and upload time into the versions row, re-broadcasts under the app's own action and logs
 * a metric. Failure only clears installing_version, re-broadcasts the failure and logs it.
 */
package tv.zalvetra.console.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import tv.zalvetra.metrics.MetricsLogger;

class ExternalInstallReceiver extends InstallReceiver {
    
    private File apkFile;
    private boolean wasUpgrade;
    final AppInstallTask task;

    public ExternalInstallReceiver(AppInstallTask task, File apkFile, boolean wasUpgrade) {
        super(task);
        this.task = task;
        this.apkFile = apkFile;
        this.wasUpgrade = wasUpgrade;
    }

    @Override
    public IntentFilter buildFilter() {
        IntentFilter intentFilter = new IntentFilter("tv.zalvetra.oe.installer.PACKAGE_INSTALLED");
        intentFilter.addAction("tv.zalvetra.oe.installer.PACKAGE_INSTALL_FAILED");
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("InstallTask", "Got action: "+action);
        String intentPackageName = intent.getStringExtra("package_name");
        // equals is called on the task's name, so a broadcast without the package_name extra does
        // not match.
        if (task.packageName.equals(intentPackageName)) {
            task.removeDownloadRecord();
            if ("tv.zalvetra.oe.installer.PACKAGE_INSTALLED".equals(action)) {
                // UI work goes through a main-looper Handler; the runnable reaches the task
                // through this receiver's task field.
                new Handler(Looper.getMainLooper()).post(new ExternalInstalledRunnable(this));
                
                // The APK is deleted only on success; after a failed install it stays at apkPath.
                apkFile.delete();
                
                ContentValues versionValues = new ContentValues();
                versionValues.putNull("installing_version");
                versionValues.put("installed_version", task.version);
                versionValues.put("installed_content_rating", task.contentRating);
                versionValues.put("installed_uploaded_at", task.uploadedAt);
                
                // Record time of install
                versionValues.put("last_launched_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                // Cleared in the same update; the cast selects the String overload of put.
                versionValues.put("installation_volume", (String)null);
                
                task.context.getContentResolver().update(SharedAppsUtils.getVersionUri(task.packageName), versionValues, null, null);

                // This is the same action OuyaInstallReceiver filters for.
                Intent localActionIntent = new Intent("tv.zalvetra.PACKAGE_INSTALLED");
                localActionIntent.putExtra("package_name", task.packageName);
                task.context.sendBroadcast(localActionIntent);
                
                MetricsLogger.logMetric(context,
                        "app_installed",
                        "package", intentPackageName,
                        "onExternal", (task.external) ? "true" : "false",
                        "was_upgrade", (wasUpgrade) ? "true" : "false");
            } else {
                new Handler(Looper.getMainLooper()).post(new ExternalFailedRunnable(this));
                
                ContentValues versionValues = new ContentValues();
                versionValues.putNull("installing_version");
                
                task.context.getContentResolver().update(SharedAppsUtils.getVersionUri(task.packageName), versionValues, null, null);
                
                Intent localActionIntent = new Intent("tv.zalvetra.PACKAGE_INSTALL_FAILED");
                localActionIntent.putExtra("package_name", task.packageName);
                task.context.sendBroadcast(localActionIntent);
                
                MetricsLogger.logMetric(context, "app_install_failed", "package", intentPackageName);
            }
            
            // Unregistering here ends listening after the first result for this package, whether
            // success or failure.
            task.context.unregisterReceiver(this);
        }
    }
}
