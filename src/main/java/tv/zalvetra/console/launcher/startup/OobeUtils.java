/*
 * Starts the setup flow (OOBE) from whichever known package is installed, logs the user out before
 * restarting it, and reports whether setup is complete. Completion is read from the launcher's own
 * preferences only once. If the first_run key exists, its value is copied into the status content
 * provider and the keys are deleted. Every later call queries the provider instead. Logout goes
 * through AccountManager on a separate thread and ends in finishStartup, which stops the cache
 * service, starts the OOBE and finishes the calling activity.
 */
package tv.zalvetra.console.launcher.startup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import tv.zalvetra.console.launcher.SystemUpdateDialogs;
import tv.zalvetra.console.launcher.store.CacheTicklerService;

public class OobeUtils {
    private static final String TAG = "OOBEUtils";

    private static final String[] OOBE_PACKAGES = {
        "tv.zalvetra.oobe",
        "com.android.provision",
    };

    private static synchronized String getOobePackage(Context context) {
        PackageManager pm = context.getPackageManager();
        // Packages are checked in array order and the first installed one wins; if none is
        // installed this throws, so every startOobe call fails with a RuntimeException.
        for (String packageName : OOBE_PACKAGES) {
            try {
                ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
                if (app != null) {
                    return packageName;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        throw new RuntimeException("OOBE not installed");
    }

    public static void startOobe(Context context) {
        // -1 is sent as the starting-stage extra; the home variant below sends 5 and also resets
        // the system update check times.
        startOobe(context, -1);
    }

    public static void startOobeFromHome(Context context) {
        SystemUpdateDialogs.resetCheckTimes();
        startOobe(context, 5);
    }

    /**
     *  Starts the OOBE controller at the given stage in a new task, clearing
     *  the activities above it.
     */
    private static void startOobe(Context context, int overrideStartingStage) {
        Log.d(TAG, "Starting OOBE");
        Intent intent = new Intent();
        intent.setClassName(getOobePackage(context), "tv.zalvetra.oobe.OOBEController");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tv.zalvetra.oobe.override_starting_stage", overrideStartingStage);
        context.startActivity(intent);
    }

    /**
     * Removes the first OUYA account and then restarts the OOBE; without an account
     * the OOBE is restarted right away.
     */
    public static void logOut(Activity activity) {
        Account[] accounts = AccountManager.get(activity).getAccountsByType("tv.zalvetra.account.v1");
        // With no account of this type there is nothing to remove, so the restart happens at once
        // on the calling thread.
        if (accounts.length == 0) {
            finishStartup(activity);
            return;
        }
        AccountManagerCallback<Boolean> accountManagerCallback = null;
        // No callback or handler is given, so the result is read only through the future, by
        // AccountLogoutRunnable on its own thread.
        AccountManagerFuture<Boolean> future = AccountManager.get(activity).removeAccount(accounts[0], accountManagerCallback, null);
        new Thread(new AccountLogoutRunnable(future, activity)).start();
    }

    static void finishStartup(Activity activity) {
        activity.stopService(new Intent(activity, CacheTicklerService.class));
        startOobeFromHome(activity);
        activity.finish();
    }

    public static boolean isOobeComplete(Context context) {
        boolean oobeComplete = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);
        // Three cases, in order: a first_run key is migrated to the provider; otherwise a leftover
        // oobe_stage key is removed and this call returns false; otherwise the provider is asked.
        // Once neither key exists, every call takes the provider path.
        if (sharedPreferences.contains("first_run")) {
            oobeComplete = syncProvisionStatus(context, sharedPreferences);
        } else if (sharedPreferences.contains("oobe_stage")) {
            sharedPreferences.edit().remove("oobe_stage").apply();
        } else {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.parse("content://tv.zalvetra.oobe.status.provider/values/status");
            String[] projection = null;
            String selection = null;
            String[] selectionArgs = null;
            String sortOrder = null;
            Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
            try {
                if (cursor != null) {
                    // An empty result means false. The first column of the first row must hold the
                    // text device_provisioned, or this throws; any nonzero second column means
                    // complete, so a row (device_provisioned, 1) gives true.
                    if (cursor.moveToFirst()) {
                        if (cursor.getString(0).equals("device_provisioned")) {
                            oobeComplete = (cursor.getInt(1) != 0);
                        } else {
                            throw new RuntimeException("Unexpected query result");
                        }
                    }
                }
            } finally {
                // The cursor is closed even when the unexpected-result exception is thrown.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return oobeComplete;
    }

    private static boolean syncProvisionStatus(Context context, SharedPreferences sharedPreferences) {
        // A missing first_run reads as true, which gives false; for example, first_run=false gives
        // true and writes device_provisioned = 1.
        boolean oobeComplete = !sharedPreferences.getBoolean("first_run", true);
        ContentValues values = new ContentValues();
        values.put("device_provisioned", oobeComplete ? 1 : 0);

        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse("content://tv.zalvetra.oobe.status.provider/values/status");
        String where = null;
        String[] args = null;
        // The provider is updated before the keys are removed in one apply, so isOobeComplete uses
        // the provider from then on.
        cr.update(uri, values, where, args);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("oobe_stage");
        editor.remove("first_run");
        editor.apply();
        return oobeComplete;
    }
}
