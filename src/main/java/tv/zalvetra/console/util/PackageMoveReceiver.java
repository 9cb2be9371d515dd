/*
 * Waits for the broadcast that reports the result of moving one package between internal and
 * external storage, then finishes the move for the caller. Broadcasts naming other packages are
 * ignored and the receiver stays registered. On success it records the new volume in
 * AppVersionStore, shows a toast and passes the new StorageLocation to the callback. On failure it
 * passes the broadcast's error code to the callback. After any broadcast for the watched package
 * it unregisters itself and dismisses the progress dialog.
 */
package tv.zalvetra.console.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.apps.AppLauncher;
import tv.zalvetra.console.launcher.apps.AppVersionStore;

class PackageMoveReceiver extends BroadcastReceiver {
    PackageMoveReceiver(final Activity activity,
            final String packageName,
            final boolean moveToExternal,
            final ResultCallback callback,
            final ProgressDialog progressDialog) {
        this.activity = activity;
        this.packageName = packageName;
        this.moveToExternal = moveToExternal;
        this.callback = callback;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final String packageKey = "package_name";
        final String resultKey = "result";
        // A missing extra gives null, which never equals the stored name, so the broadcast is
        // ignored.
        final String packageName  = intent.getStringExtra(packageKey);
        if (this.packageName.equals(packageName)) {
            if ("tv.zalvetra.PACKAGE_MOVE_FAILED".equals(action)) {
                // The error code defaults to 0 when the broadcast carries no "result" extra.
                final int error = intent.getIntExtra(resultKey, 0);
                callback.onError(error, "Move failed for " + this.packageName, null);
            } else if ("tv.zalvetra.PACKAGE_MOVED".equals(action)) {
                final AppVersionStore appVersionStore = new AppVersionStore(activity);
                // Internal storage is recorded as volume "0"; external storage uses the volume id
                // that StorageUtils reports.
                final String volume = moveToExternal ? StorageUtils.getExternalVolumeId(activity) : "0";
                appVersionStore.setVolume(this.packageName, volume);
                final String gameName = AppLauncher.getAppName(activity, this.packageName);
                final String message = activity.getString(R.string.move_complete, gameName);
                ToastUtils.showToast(activity, message);
                callback.onSuccess(moveToExternal ? StorageLocation.EXTERNAL_STORAGE : StorageLocation.INTERNAL_STORAGE);
            }
            // This runs for any action that names the watched package, even one that matched
            // neither branch and so never reached the callback. The receiver must have been
            // registered on the application context, or unregisterReceiver throws.
            Context applContext = activity.getApplicationContext();
            // unregister the receiver if done
            applContext.unregisterReceiver(this);
            // dismiss the waiting dialog if still showing
            progressDialog.dismiss();
        }
    }

    private Activity activity;
    boolean moveToExternal;
    private ProgressDialog progressDialog;
    private ResultCallback callback;
    private String packageName;
}
