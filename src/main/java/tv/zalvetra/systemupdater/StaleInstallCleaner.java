/*
 * Runs at boot to remove download records for packages that are neither on the device nor being
 * installed. It queries the bundle provider for rows where downloading_version is set and
 * download_id is null. For each row whose installed and installing versions are both null, it asks
 * PackageManager whether the package exists.
 */
package tv.zalvetra.systemupdater;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;

import tv.zalvetra.console.launcher.apps.AppVersionStore;
import tv.zalvetra.common.provider.bundle.BundleContract;

class StaleInstallCleaner extends AsyncTask<Void, String, Void> {
  final BootReceiver receiver;
  final Context context;

  StaleInstallCleaner(BootReceiver receiver, Context context) {
    this.receiver = receiver;
    this.context = context;
  }

  protected Void doInBackground(Void... avoid) {
    String wc = String.format(
            "%s is not null and %s is null",
            "downloading_version",
            "download_id"
    );
    Cursor c = context.getContentResolver().query(
            BundleContract.CONTENT_URI,
            new String[] {
                    "package_name",
                    "installed_version",
                    "installing_version"
            },
            wc, null, null
    );
    // A null cursor skips the scan. Otherwise finally closes the cursor even if a row throws.
    if (c != null) {
      try {
        AppVersionStore store = new AppVersionStore(context);
        while (c.moveToNext()) {
          String pkg = c.getString(0);
          String installedVersion = c.getString(1);
          String installingVersion = c.getString(2);
          if (installedVersion == null && installingVersion == null) {
            boolean found = false;
            PackageManager pm = context.getPackageManager();
            try {
              // Example: a matching row whose package PackageManager cannot find throws here, so
              // found stays false and the record is removed. A package that is found keeps its
              // record.
              pm.getPackageInfo(pkg, 0);
              found = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (!found) {
              store.removeDownloadInfo(pkg);
            }
          }
        }
      } finally {
        c.close();
      }
    }
    return null;
  }
}
