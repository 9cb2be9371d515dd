/*
 * Static helpers that ask the package manager about installed packages: whether one can be
 * launched, optionally as a console game, and what label to show for it.
 */
package tv.zalvetra.console.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Launch queries on installed packages.
 */
public class AppLauncher {
    /**
     * True when the package has a launcher activity; with game set, only a launcher activity in
     * the console's GAME category counts.
     */
    public static boolean isLaunchable(Context context, String packageName, boolean game) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (game) {
            // The GAME category is added on top of LAUNCHER, so a matching activity must declare
            // both.
            intent.addCategory("tv.zalvetra.intent.category.GAME");
        }
        // Limits the lookup to this package, so launcher activities of other apps do not count.
        intent.setPackage(packageName);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * The installed package's label, or the package name when it is not installed.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // Returns the label the package itself declares.
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the package name, so callers always get text to show.
            return packageName;
        }
    }
}
