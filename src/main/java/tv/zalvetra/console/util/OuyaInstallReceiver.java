/*
 * Handles the app-level install result broadcasts for an AppInstallTask in package-installer mode,
 * matching on the package_name extra and ignoring other packages. For its own package, it removes
 * the download record, posts the success or failure runnable to the main looper and unregisters
 * itself. Only failure writes to the versions row, where it clears installing_version.
 */
package tv.zalvetra.console.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

class OuyaInstallReceiver extends InstallReceiver {
    
    final AppInstallTask task;
    
    OuyaInstallReceiver(AppInstallTask task) {
        super(task);
        this.task = task;
    }

    @Override
    public IntentFilter buildFilter() {
        IntentFilter intentFilter = new IntentFilter("tv.zalvetra.PACKAGE_INSTALLED");
        intentFilter.addAction("tv.zalvetra.PACKAGE_INSTALL_FAILED");
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentPackageName = intent.getStringExtra("package_name");
        // A broadcast lacking package_name never matches, since equals is called on the task's
        // name.
        if (task.packageName.equals(intentPackageName)) {
            task.removeDownloadRecord();
            if ("tv.zalvetra.PACKAGE_INSTALLED".equals(intent.getAction())) {
                new Handler(Looper.getMainLooper()).post(new OuyaInstalledRunnable(this));
                
            } else {
                new Handler(Looper.getMainLooper()).post(new OuyaFailedRunnable(this));
            
                ContentValues versionValues = new ContentValues();
                versionValues.putNull("installing_version");
                
                task.context.getContentResolver().update(SharedAppsUtils.getVersionUri(task.packageName), versionValues, null, null);
            }
            
            task.context.unregisterReceiver(this);
        }
    }
}
