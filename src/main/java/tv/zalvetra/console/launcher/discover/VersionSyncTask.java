/*
 * Runs on a background thread and compares each app description's version with the latest version
 * stored by the shared apps content provider. At the first app whose row has an installed version
 * and a different latest version, it asks each matching account to run an expedited, forced
 * version sync unless one is already active. It then resets the page's fetch time and stops. Apps
 * with no version, no cursor, no row or no installed version are skipped.
 */
package tv.zalvetra.console.launcher.discover;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.store.CacheTicklerService;
import tv.zalvetra.console.util.MiscUtil;
import tv.zalvetra.console.util.SharedAppsUtils;

class VersionSyncTask extends AsyncTask<Void, Void, Void> {
    private ArrayList<AppDescription> descriptions;
    final DiscoverActivity activity;
    private Context context;

    VersionSyncTask(DiscoverActivity activity, Context context, Collection<AppDescription> descriptions) {
        this.activity = activity;
        // A new list is made so the caller's collection can change while the task runs.
        this.descriptions = new ArrayList(descriptions);
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... v) {
        // Built once, on the first mismatch, with the expedited and force flags that the sync
        // request carries.
        Bundle b = null;
        Iterator iterator = this.descriptions.iterator();
        while (iterator.hasNext()) {
            AppDescription desc = (AppDescription) iterator.next();
            String installedVersion = desc.getVersion();
            if (installedVersion != null) {
                Uri uri = SharedAppsUtils.getVersionUri(desc.getUuid());
                // Column 0 is latest_version and column 1 is installed_version, matching the
                // projection order.
                Cursor cursor = this.context.getContentResolver().query(uri, new String[]{"latest_version", "installed_version"}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToNext()) {
                            // Only a row with an installed version counts; otherwise the next
                            // description is tried.
                            if (cursor.getString(1) != null) {
                                String latestVersion = cursor.getString(0);
                                // Example: a description at version 2 with latest_version 3
                                // triggers a sync, while 3 and 3 moves on. A null latest_version
                                // also counts as a mismatch.
                                if (!installedVersion.equals(latestVersion)) {
                                    if (b == null) {
                                        b = new Bundle();
                                        b.putBoolean("expedited", true);
                                        b.putBoolean("force", true);
                                    }
                                    for (Account account : AccountManager.get(this.activity).getAccountsByType("tv.zalvetra.account.v1")) {
                                        // Accounts whose version sync is already active are
                                        // skipped rather than asked again.
                                        if (!ContentResolver.isSyncActive(account, "tv.zalvetra.app.version")) {
                                            MiscUtil.logDebug("DiscoverActivity", "Version mismatch - triggering update of database. " + desc.getUuid() + " from " + latestVersion + " to " + installedVersion);
                                            ContentResolver.requestSync(account, "tv.zalvetra.app.version", b);
                                        }
                                    }
                                    // The page's fetch time is reset even when every account was
                                    // skipped.
                                    CacheTicklerService.resetFetchTime(this.activity.pageKey);
                                    // One sync covers every app, so stop at the first mismatch
                                    return null;
                                }
                            }
                        }
                    } finally {
                        // The finally block also closes the cursor on the early return above.
                        cursor.close();
                    }
                } else {
                    continue;
                }
            }
        }
        return null;
    }
}
