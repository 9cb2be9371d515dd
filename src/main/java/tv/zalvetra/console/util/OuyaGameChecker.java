/*
 * Finds which installed launcher activities also carry this console's GAME or APP category, and
 * reads basic facts about an installed package. Every category lookup goes through query, which
 * asks the PackageManager for MAIN and LAUNCHER activities with one extra category, optionally
 * limited to one package. getInstalledGames merges the GAME and APP results, and isGame tests them
 * for one package. Label and storage facts go through getApplicationInfo, which turns a null name
 * or an uninstalled package into null. All methods are static and keep no state, so each call
 * queries the PackageManager afresh.
 */
package tv.zalvetra.console.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tells console titles (launcher activities in the GAME or APP category) from other installed
 * packages, and where a package is installed.
 */
public class OuyaGameChecker {
    private static final String TAG = "OuyaGameChecker";
    public static final String CATEGORY_GAME = "tv.zalvetra.intent.category.GAME";
    public static final String CATEGORY_APP = "tv.zalvetra.intent.category.APP";

    /** Logs how many console titles are installed at start. */
    public static void check(Context context) {
        // Runs the full GAME and APP query just to count the titles; the list itself is only
        // logged as a size.
        Log.d(TAG, getInstalledGames(context).size() + " console titles installed");
    }

    /** Every launcher activity, whatever its category. */
    public static List<ResolveInfo> getInstalledApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Flag 0 adds no extra matching filter, so every activity answering MAIN with LAUNCHER is
        // returned, console titles or not.
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /** Launcher activities in the GAME or APP category, one per package. */
    public static List<ResolveInfo> getInstalledGames(Context context) {
        List<ResolveInfo> result = new ArrayList<ResolveInfo>();
        // Holds the package names already taken. Set.add returns false for a repeat, so a package
        // with several matching activities, or with both categories, is kept once.
        Set<String> packages = new HashSet<String>();
        // GAME is queried first, so a package listed under both GAME and APP yields one entry, the
        // one from the GAME query.
        for (String category : new String[] {CATEGORY_GAME, CATEGORY_APP}) {
            for (ResolveInfo info : query(context, category, null)) {
                if (packages.add(info.activityInfo.packageName)) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    public static boolean isOuyaGame(Context context, String packageName) {
        // Counts either category, the same as isGame with gameOnly false.
        return isGame(context, packageName, false);
    }

    /** gameOnly true counts only the GAME category, false counts GAME or APP. */
    public static boolean isGame(Context context, String packageName, boolean gameOnly) {
        // A null name would make setPackage in query lift the package limit and match every
        // package, so it is answered false here instead.
        if (packageName == null) {
            return false;
        }
        // The || short-circuits: the APP query runs only when GAME finds nothing and gameOnly is
        // false.
        return !query(context, CATEGORY_GAME, packageName).isEmpty()
                || (!gameOnly && !query(context, CATEGORY_APP, packageName).isEmpty());
    }

    /** The installed package's label, or null if it is not installed. */
    public static String getGameTitle(Context context, String packageName) {
        ApplicationInfo info = getApplicationInfo(context, packageName);
        return info == null ? null : context.getPackageManager().getApplicationLabel(info).toString();
    }

    /** Null if the package is not installed. */
    public static Boolean isOnExternalStorage(Context context, String packageName) {
        ApplicationInfo info = getApplicationInfo(context, packageName);
        // The result has three states: null when not installed, otherwise whether
        // FLAG_EXTERNAL_STORAGE is set in the flags.
        return info == null ? null : (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }

    public static boolean isInstalledOnExternal(Context context, String packageName) {
        // Boolean.TRUE.equals maps null (not installed) to false without unboxing a null.
        return Boolean.TRUE.equals(isOnExternalStorage(context, packageName));
    }

    /**
     * Only activities declaring both LAUNCHER and the given category match. A null packageName
     * leaves the search open to every package, which getInstalledGames relies on.
     */
    private static List<ResolveInfo> query(Context context, String category, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addCategory(category);
        intent.setPackage(packageName);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    private static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        if (packageName == null) {
            return null;
        }
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
