// Stand-in for the console's package managers (tv.zalvetra.packagemanager and the OE installer): installs, removes and moves packages in Robolectric's package manager and sends the tv.zalvetra.PACKAGE_* broadcasts.
package tv.zalvetra.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * An installed package gets its launcher activity (MAIN/LAUNCHER with the game category) from the
 * APK's manifest. Broadcast prefix: "tv.zalvetra." for the console package manager,
 * "tv.zalvetra.oe.installer." for the OE installer; extras package_name (and package_file).
 */
public class PackageManagerStandIn {
    private static PackageManagerStandIn instance;
    private final Application app;

    private PackageManagerStandIn(Application app) {
        this.app = app;
    }

    public static synchronized PackageManagerStandIn get(Application app) {
        if (instance == null || instance.app != app) {
            instance = new PackageManagerStandIn(app);
        }
        return instance;
    }

    public void handle(Intent intent) {
        String action = intent.getAction();
        String prefix = "tv.zalvetra.oe.installer".equals(intent.getComponent() != null ? intent.getComponent().getPackageName() : null)
                ? "tv.zalvetra.oe.installer." : "tv.zalvetra.";
        String packageName = intent.getStringExtra("package_name");
        String file = intent.getStringExtra("package_file");
        if ((action.endsWith("INSTALL_PACKAGE") && !action.endsWith("UNINSTALL_PACKAGE")) || action.endsWith("INSTALL_APK")) {
            send(prefix + "PACKAGE_INSTALLING", packageName, file);
            Bundle custom = intent.getBundleExtra("custom_data_bundle");
            String label = intent.getStringExtra("friendly_package_name");
            if (label == null && custom != null) {
                label = custom.getString("friendly_package_name");
            }
            String installed = install(file, packageName, label, intent.getBooleanExtra("to_external", false));
            if (installed != null && intent.hasExtra("package_version")) {
                // the console's package manager records what it installed in the app-version table
                android.content.ContentValues v = new android.content.ContentValues();
                v.put("installed_version", intent.getStringExtra("package_version"));
                v.put("installed_content_rating", intent.getStringExtra("content_rating"));
                v.put("installed_uploaded_at", intent.getStringExtra("uploaded_at"));
                v.putNull("installing_version");
                app.getContentResolver().insert(Uri.parse("content://tv.zalvetra.app.version/packages/" + installed), v);
            }
            send(prefix + (installed != null ? "PACKAGE_INSTALLED" : "PACKAGE_INSTALL_FAILED"), installed != null ? installed : packageName, file);
        } else if (action.endsWith("UNINSTALL_PACKAGE")) {
            send(prefix + "PACKAGE_UNINSTALLING", packageName, null);
            boolean known = isInstalled(packageName);
            if (known) {
                shadowOf(app.getPackageManager()).deletePackage(packageName);
                shadowOf(app.getPackageManager()).doPendingUninstallCallbacks();
                if (prefix.equals("tv.zalvetra.")) {
                    // the console's package manager keeps the app-version table: nothing is installed any more
                    android.content.ContentValues v = new android.content.ContentValues();
                    v.putNull("installed_version");
                    v.putNull("installed_content_rating");
                    v.putNull("installed_uploaded_at");
                    v.putNull("installing_version");
                    app.getContentResolver().update(Uri.parse("content://tv.zalvetra.app.version/packages/" + packageName), v, null, null);
                }
            }
            send(prefix + (known ? "PACKAGE_UNINSTALLED" : "PACKAGE_UNINSTALL_FAILED"), packageName, null);
        } else if (action.endsWith("MOVE_PACKAGE")) {
            send(prefix + "PACKAGE_MOVING", packageName, null);
            boolean known = isInstalled(packageName);
            if (known) {
                try {
                    PackageInfo info = app.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    setExternal(info.applicationInfo, intent.getBooleanExtra("to_external", false));
                    shadowOf(app.getPackageManager()).installPackage(info);
                } catch (PackageManager.NameNotFoundException e) {
                    known = false;
                }
            }
            send(prefix + (known ? "PACKAGE_MOVED" : "PACKAGE_MOVE_FAILED"), packageName, null);
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            app.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void setExternal(ApplicationInfo info, boolean external) {
        info.flags = external ? info.flags | ApplicationInfo.FLAG_EXTERNAL_STORAGE : info.flags & ~ApplicationInfo.FLAG_EXTERNAL_STORAGE;
    }

    /** Installs the APK at the file URI; returns the installed package name, or null when the file is no APK of that package. */
    private String install(String fileUri, String expected, String label, boolean external) {
        if (fileUri == null) {
            return null;
        }
        File file = new File(Uri.parse(fileUri).getPath());
        PackageInfo archive = file.isFile()
                ? app.getPackageManager().getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES) : null;
        if (archive == null || (expected != null && !expected.equals(archive.packageName))) {
            return null;
        }
        PackageInfo info = new PackageInfo();
        info.packageName = archive.packageName;
        info.versionName = archive.versionName;
        info.versionCode = archive.versionCode;
        info.applicationInfo = archive.applicationInfo != null ? archive.applicationInfo : new ApplicationInfo();
        info.applicationInfo.packageName = archive.packageName;
        info.applicationInfo.sourceDir = file.getPath();
        info.applicationInfo.flags |= ApplicationInfo.FLAG_INSTALLED;
        setExternal(info.applicationInfo, external);
        if (label != null) {
            info.applicationInfo.nonLocalizedLabel = label;
        }
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        // Robolectric keeps an uninstalled package's name and clears FLAG_INSTALLED for it; installed again, it is installed
        spm.getDeletedPackages().remove(archive.packageName);
        spm.installPackage(info);
        if (archive.activities != null) {
            for (ActivityInfo a : archive.activities) {
                ComponentName cn = new ComponentName(archive.packageName, a.name);
                ActivityInfo ai = spm.addActivityIfNotPresent(cn);
                ai.applicationInfo = info.applicationInfo;
                ai.nonLocalizedLabel = info.applicationInfo.nonLocalizedLabel;
            }
            // an APK's launcher activity is its first; games carry the console's game category
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            filter.addCategory("tv.zalvetra.intent.category.GAME");
            spm.addIntentFilterForActivity(new ComponentName(archive.packageName, archive.activities[0].name), filter);
        }
        return archive.packageName;
    }

    private void send(String action, String packageName, String file) {
        Intent intent = new Intent(action);
        intent.putExtra("package_name", packageName);
        if (file != null) {
            intent.putExtra("package_file", file);
        }
        app.sendBroadcast(intent);
    }
}
