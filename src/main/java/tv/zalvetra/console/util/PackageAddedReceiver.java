/*
 * Tracks an install when neither package-installer mode nor the external installer is available,
 * by waiting for the system package-added broadcast that names the task's package. There is no
 * failure path, so the receiver stays registered until that package appears. On a match, it
 * removes the download record, posts the completion UI, deletes the APK, writes the installed
 * version row, broadcasts the app-level installed action, unregisters itself and logs a metric.
 */
package tv.zalvetra.console.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import tv.zalvetra.metrics.MetricsLogger;

class PackageAddedReceiver extends InstallReceiver {

    private File apkFile;
    private boolean wasUpgrade;
    final AppInstallTask task;

    public PackageAddedReceiver(AppInstallTask task, File apkFile, boolean wasUpgrade) {
        super(task);
        this.task = task;
        this.apkFile = apkFile;
        this.wasUpgrade = wasUpgrade;
    }

    @Override
    IntentFilter buildFilter() {
        IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        // PACKAGE_ADDED carries a package: data URI, and a filter without a data scheme would not
        // match an intent that has data.
        intentFilter.addDataScheme("package");
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
            Uri data = intent.getData();
            // For the data URI package:com.example.game, the scheme-specific part is
            // com.example.game, the bare package name.
            String packageAdded = data.getEncodedSchemeSpecificPart();
            if (task.packageName.equals(packageAdded)) {
                task.removeDownloadRecord();
                
                new Handler(Looper.getMainLooper()).post(new PackageAddedRunnable(this));
                
                apkFile.delete();
                
                ContentValues versionValues = new ContentValues();
                versionValues.putNull("installing_version");
                versionValues.put("installed_version", task.version);
                versionValues.put("installed_content_rating", task.contentRating);
                versionValues.put("installed_uploaded_at", task.uploadedAt);
                
                // Record time of install
                versionValues.put("last_launched_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                versionValues.put("installation_volume", (String)null);
                
                task.context.getContentResolver().update(SharedAppsUtils.getVersionUri(task.packageName), versionValues, null, null);

                Intent localActionIntent = new Intent("tv.zalvetra.PACKAGE_INSTALLED");
                localActionIntent.putExtra("package_name", task.packageName);
                task.context.sendBroadcast(localActionIntent);
                
                // Unregistering ends listening after the first matching package-added broadcast.
                task.context.unregisterReceiver(this);
                
                MetricsLogger.logMetric(context,
                        "app_installed",
                        "package", packageAdded,
                        "onExternal", (task.external) ? "true" : "false",
                        "was_upgrade", (wasUpgrade) ? "true" : "false");
            }
        }
    }
}
