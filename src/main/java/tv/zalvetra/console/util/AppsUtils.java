/*
 * Builds the launcher's lists of apps and runs app downloads and launches. loadAppDescriptions
 * merges installed games from OuyaGameChecker with flags read from the BundleContract provider,
 * and can add rows that are still downloading or installing. startAppDownload checks the
 * concurrent-download limit, resets the app's version row and enqueues a DownloadRequest with
 * DownloadManager2; recordDownloadStart then writes the new download state back to the same row
 * and broadcasts it. launchApp resolves an intent and then either shows the double-tap guide,
 * tracked by a launcher_prefs flag, or calls startApp, which pauses downloads, records the launch
 * and starts the activity.
 */
package tv.zalvetra.console.util;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import tv.zalvetra.common.provider.bundle.BundleContract;
import tv.zalvetra.download.DownloadCategory;
import tv.zalvetra.download.DownloadManager2;
import tv.zalvetra.download.DownloadRequest;
import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.api.store.VersionApproval;
import tv.zalvetra.console.launcher.apps.AppVersionStore;
import tv.zalvetra.console.launcher.guide.GuideActivity;
import tv.zalvetra.console.launcher.settings.BtcController;
import tv.zalvetra.console.launcher.store.BuyNowHelper;
import tv.zalvetra.console.ui.OuyaDialog;
import tv.zalvetra.console.ui.PseudoLocaleResources;
import tv.zalvetra.helpers.SqlWhereBuilder;
import tv.zalvetra.metrics.MetricsLogger;

/**
 * All members are static and both fields are final constants, so calls share no mutable state
 * here.
 */
public class AppsUtils {
    private static final String LOG_TAG = "AppsUtils";

    private static final String[] downloadIdProjection = new String[] {"download_id"};

    /**
     * Returns descriptions of the installed apps.
     * @return List<InstalledAppDescription>
     */
    public static List getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        // This uses OuyaGameChecker.getInstalledApps, while loadAppDescriptions uses
        // getInstalledGames. The label is loaded through PackageManager for each entry.
        List<ResolveInfo> installedApps = OuyaGameChecker.getInstalledApps(context);
        List<AppDescription> apps = new ArrayList<AppDescription>(installedApps.size());
        for (ResolveInfo res : installedApps) {
            String appName = res.loadLabel(pm).toString();
            InstalledAppDescription appDesc = new InstalledAppDescription(res, appName);
            apps.add(appDesc);
        }
        return apps;
    }

    /**
     * Keeps the first description seen for each package name, and later lists never overwrite it,
     * so callers set precedence by the order of their calls.
     */
    private static void addIfAbsent(HashMap<String, AppDescription> apps, List<AppDescription> loadApps) {
        for(final AppDescription app : loadApps) {
            if(!apps.containsKey(app.getPackageName()))
                apps.put(app.getPackageName(), app);
        }
    }

    @SuppressWarnings({"unchecked"})
    public static List getAllApps(Context context) {
        // Includes downloading apps and loads labels.
        return loadAppDescriptions(context, true, true);
    }

    /**
     * Returns one AppDescription per package, built from installed games enriched with
     * bundle-provider flags and optionally joined with downloading apps. With loadNames false the
     * per-app label lookup is skipped and names are null. The result is built from a HashMap, so
     * its order is unspecified.
     */
    public static List loadAppDescriptions(Context context, boolean includeDownloadingApps, boolean loadNames) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> installedApps = OuyaGameChecker.getInstalledGames(context);
        List<AppDescription> apps = new ArrayList<AppDescription>(installedApps.size());

        String[] columns = new String[] {
                "package_name",
                "premium",
                "in_app_purchases",
                "latest_version",
                "installed_content_rating",
                };
        // Makes one pass over every bundle row. A null cursor leaves all maps empty, so installed
        // apps then get premium and IAP false and a null version and rating.
        Cursor c = context.getContentResolver().query(BundleContract.CONTENT_URI, columns, null, null, null);
        SortedSet<String> premiumApps = new TreeSet<String>();
        SortedSet<String> iapApps = new TreeSet<String>();
        HashMap<String, String> versions = new HashMap<String, String>();
        HashMap<String, String> contentRating = new HashMap<String, String>();


        if (c != null) {
            if (c.moveToFirst()) {
                // Column indexes are looked up once, since the projection is fixed above.
                int colPackageName = c.getColumnIndex("package_name");
                int colPremium = c.getColumnIndex("premium");
                int colIAP = c.getColumnIndex("in_app_purchases");
                int colVersion = c.getColumnIndex("latest_version");
                int colContentRating = c.getColumnIndex("installed_content_rating");
                do {
                    int premium = c.getInt(colPremium);
                    int inAppPurchases = c.getInt(colIAP);
                    String packageName = c.getString(colPackageName);
                    String latestVersion = c.getString(colVersion);
                    String installedContentRating = c.getString(colContentRating);

                    // Any non-zero premium or in_app_purchases value counts as true. If a package
                    // appears in several rows, the last row's version and rating win in the maps.
                    if (premium != 0) {
                        premiumApps.add(packageName);
                    }
                    if (inAppPurchases != 0) {
                        iapApps.add(packageName);
                    }
                    versions.put(packageName, latestVersion);
                    contentRating.put(packageName, installedContentRating);
                } while (c.moveToNext());
            }
            c.close();
        }

        // Only installed games become entries here; bundle rows for packages that aren't installed
        // enter the result only through getDownloadingApps.
        for (ResolveInfo res : installedApps) {
            HashMap<String, VersionApproval> versionInfo = new HashMap<String, VersionApproval>();

            VersionApproval verApproval = new VersionApproval();
            // A package with no bundle row gets a null rating and version from the maps.
            verApproval.setContentRating(contentRating.get(res.activityInfo.packageName));
            verApproval.setVersion(versions.get(res.activityInfo.packageName));

            // Installed entries keep their version data under the "approved" key, whereas
            // getDownloadingApps uses "published".
            versionInfo.put("approved", verApproval);

            AppDescription app = new AppDescription(res.activityInfo.packageName,
                    loadNames ? res.loadLabel(pm).toString() : null, versionInfo);
            app.setPremium(premiumApps.contains(res.activityInfo.packageName));
            app.setInAppPurchases(iapApps.contains(res.activityInfo.packageName));
            app.setType("app");

            apps.add(app);
        }

        HashMap<String, AppDescription> combinedApps = new HashMap<String, AppDescription>();

        // Downloading entries are added first, so they win over the installed entry for the same
        // package: an installed game with a download in progress is represented by its downloading
        // row.
        if(includeDownloadingApps)
            addIfAbsent(combinedApps, getDownloadingApps(context));
        addIfAbsent(combinedApps, apps);

        return new ArrayList<AppDescription>(combinedApps.values());
    }

    /**
     * Reads bundle rows with a download or install in progress and turns each into an
     * AppDescription whose "published" VersionApproval holds the downloading version, image,
     * upload time and rating.
     */
    private static List getDownloadingApps(Context context) {
        String[] columns = new String[] {
                "package_name",
                "name",
                "download_id",
                "main_image_url",
                "downloading_version",
                "downloading_uploaded_at",
                "downloading_content_rating",
                "rating_avg",
                "rating_count",
                "premium",
                "in_app_purchases",
        };
        String selection = "(" + SqlWhereBuilder.nullCondition(false, "downloading_version") +
                " OR " + SqlWhereBuilder.nullCondition(false, "installing_version") + ")";
        Cursor apps = context.getContentResolver().query(BundleContract.CONTENT_URI, columns, selection, null, null);
        List<AppDescription> result = new ArrayList<AppDescription>(apps.getCount());
        try {
            while (apps.moveToNext()) {
                HashMap<String, VersionApproval> versions = new HashMap<String, VersionApproval>();
                VersionApproval latestVersion = new VersionApproval();
                // The indexes follow the columns array: 3 main_image_url, 4 downloading_version, 5
                // downloading_uploaded_at, 6 downloading_content_rating, 7 rating_avg, 8
                // rating_count, 9 premium, 10 in_app_purchases.
                latestVersion.setVersion(apps.getString(4));
                latestVersion.setMainImageUrl(apps.getString(3));
                latestVersion.setUploadedAt(apps.getString(5));
                latestVersion.setContentRating(apps.getString(6));
                versions.put("published", latestVersion);
                // premium and in_app_purchases are true only when the stored value is exactly 1,
                // unlike loadAppDescriptions, which accepts any non-zero value. The image URL is
                // passed here and also inside the VersionApproval.
                result.add(new AppDescription(apps.getString(0), apps.getString(1),
                        apps.getString(3), null, versions, apps.getDouble(7),
                        apps.getInt(8), apps.getInt(9) == 1, apps.getInt(10) == 1, null));
            }
        } finally {
            // Closed in finally so the cursor is released even if building an entry throws.
            apps.close();
        }
        return result;
    }

    /**
     * Check whether the maximum number of concurrent downloads is reached and if so report it to the callback
     * @return True if no more downloads are allowed, False otherwise
     */
    public static boolean checkDownloadLimit(Context context, ResultCallback cb) {

        boolean result = false;

        // The arguments after context choose which downloads DownloadUtils.queryDownloads returns,
        // and every returned row counts toward the limit.
        final Cursor runningDownloads = DownloadUtils.queryDownloads(context, 1, 2, 5, 0);

        int maxDownloads;
        String errorText;
        // The limit and the message depend on isOuyaHardware(): ConfigManager's OE limit with a
        // fixed message, or its hardware limit with that number substituted into the message.
        if (!ApiSession.getInstance().isOuyaHardware()) {
            maxDownloads = ConfigManager.getOeMaxDownloads();
            errorText = context.getString(R.string.non_ouya_too_many_concurrent_downloads_error);
        }
        else {
            maxDownloads = ConfigManager.getOuyaMaxDownloads();
            // String subst: Maximum concurrent download limit.
            errorText = context.getString(R.string.ouya_too_many_concurrent_downloads_error, maxDownloads);
        }

        // A null cursor means nothing is counted, so the method returns false and the download is
        // allowed.
        if (runningDownloads != null) {
            try {
                if (ConfigManager.isDebug()) {
                    Log.d(LOG_TAG, String.format("Num of current downloads: %d, max allowed: %d",
                                                 runningDownloads.getCount(), maxDownloads));
                }

                // The test uses <=, so the limit is reached when the count equals it. With a
                // maximum of 3 and 3 rows, the callback gets error 100001 and true is returned.
                if (maxDownloads <= runningDownloads.getCount()) {
                    if (cb != null) {
                        cb.onError(100001, errorText, null);
                    }
                    result = true;
                }
            }
            finally {
                runningDownloads.close();
            }

        }

        return result;
    }

    /**
     * Starts a download of versionUuid for packageName and keeps the app's version row in step.
     * When the limit is hit it returns early, and cb has already been told. It throws on a null
     * package or version. Otherwise it reports through cb either an error or, through
     * recordDownloadStart, the new download id. Every exit clears is_updating_record on the row
     * except the limit return and the null-package throw.
     */
    public static void startAppDownload(Context context, String packageName, String versionUuid, long latestVersionSize,
            String contentRating, boolean allowOnSdCard, final long latestVersionCode, ResultCallback cb, String downloadGroup) {
        if (packageName == null)
            throw new RuntimeException("app uuid is null");

        if (checkDownloadLimit(context, cb)) {
            return;
        }

        Uri uri = SharedAppsUtils.getVersionUri(packageName);
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();

        // is_updating_record is cleared before throwing, so the row isn't left marked as updating.
        if (versionUuid == null) {
            values.clear();
            values.put("is_updating_record", 0);
            contentResolver.update(uri, values, null, null);

            throw new RuntimeException("version uuid is null");
        }

        Log.v(LOG_TAG, "startAppDownload: " + packageName + " " + versionUuid);

        // The row's previous retry count and download id are read before the download columns are
        // cleared below.
        long downloadId = 0;
        int retry = 0;
        {
            Cursor cursor = contentResolver.query(uri,
                                    new String[] {
                                            "download_retries",
                                            "download_id",
                                            "download_group" },
                                    null, null, null);
            try {
                if (cursor.moveToNext()) {
                    retry = cursor.getInt(0);
                    downloadId = cursor.getLong(1);
                }
            } finally {
                cursor.close();
            }
        }
        // Clears the previous download's columns before enqueuing. latest_version_size is written
        // only when the caller passed a size other than -1; otherwise the stored size stays as it
        // was.
        values.clear();
        values.putNull("download_id");
        values.putNull("downloading_version");
        values.putNull("downloading_content_rating");
        if (latestVersionSize != -1)
            values.put("latest_version_size", latestVersionSize);
        contentResolver.update(uri, values, null, null);

        if (downloadId != 0) {
            // We lost the id of an existing download
            Log.e(LOG_TAG, "Lost ID of existing download.");
        }

        StringBuilder titleBuilder = new StringBuilder(64);
        titleBuilder.append(context.getText(R.string.downloading));

        // A leftover apk at the destination path is removed first. A failed delete is only logged,
        // and the download goes ahead.
        final File apkFile = getApkFile(packageName, allowOnSdCard);
        if (apkFile != null && apkFile.exists()) {
            if (!apkFile.delete()) {
                Log.w(LOG_TAG, "Unable to delete apk file " + apkFile.getAbsolutePath());
            }
        }

        // The name comes from the version row. Without one, nothing is enqueued: the method clears
        // is_updating_record and returns without calling cb.
        String appName = getAppName(context, uri);
        if (appName == null) {
            Log.w(LOG_TAG, packageName + " does not have a valid name in the database.");
            values.clear();
            values.put("is_updating_record", 0);
            contentResolver.update(uri, values, null, null);
        } else {
            titleBuilder.append(" : ");
            // A name longer than 10 characters is cut to its first 8 plus "...", so "Space
            // Invaders" (14 characters) becomes "Space In..." and the title reads as the
            // downloading text followed by " : Space In...". A name of exactly 10 characters is
            // kept whole.
            if (appName.length() > 10) {
                titleBuilder.append(appName.substring(0, 8));
                titleBuilder.append("...");
            } else {
                titleBuilder.append(appName);
            }
            Log.i(LOG_TAG, "Enqueing " + versionUuid);
            // The download manager is looked up as a named system service on the application
            // context.
            DownloadManager2 downloadManager = (DownloadManager2)context.getApplicationContext().getSystemService("ouya_app_download_manager");
            final DownloadRequest request =  downloadManager.createRequest(
                    packageName, versionUuid, DownloadCategory.Application);
            request.setDescription(context.getText(R.string.update_download_description));
            request.setVisibility(3);
            request.setTitle(titleBuilder.toString());
            request.setVisibleInDownloadsUi(false);
            // With no apk path, no destination is set. On isOuyaHardware() devices this is logged
            // as an error; elsewhere the request goes ahead without a log.
            if (apkFile != null) {
                request.setDestinationUri(Uri.fromFile(apkFile));
            } else if (ApiSession.getInstance().isOuyaHardware()) {
                Log.e(LOG_TAG, "Unable to determine where to save download.");
            }
            downloadId = downloadManager.enqueue(request);
            // A zero id is reported as an error, and the record is only released from updating.
            if (downloadId == 0) {
                if (cb != null) {
                    cb.onError(-1, "Unable to start download.", null);
                }
                values.clear();
                values.put("is_updating_record", 0);
                contentResolver.update(uri, values, null, null);
                return;
            }

            // Only a non-zero id reaches this call. The retry count read earlier and the same
            // ContentValues instance are passed on.
            recordDownloadStart(context, packageName, versionUuid, latestVersionSize,
                    contentRating, allowOnSdCard, latestVersionCode, cb, uri, retry,
                    downloadId, values, downloadGroup);
        }
    }

    /**
     * Logs the start metric and writes the new download state to the app's version row. It then
     * reports success and broadcasts APP_DOWNLOADING with the package, download id and version.
     */
    private static void recordDownloadStart(Context context, String packageName,
            String versionUuid, long latestVersionSize, String contentRating,
            boolean allowOnSdCard, final long latestVersionCode, ResultCallback cb,
            Uri uri, int retry, long downloadId, ContentValues values, String downloadGroup) {
        MetricsLogger.logMetric(context, "app_download_start",
                "package", packageName,
                "version", versionUuid,
                "new_size", String.valueOf(latestVersionSize),
                "on_external", allowOnSdCard ? "true" : "false");

        values.clear();
        values.put("download_id", downloadId);
        values.put("downloading_version", versionUuid);
        values.put("downloading_content_rating", contentRating);

        // The retry count read before enqueuing goes up by one for each started download, and
        // is_updating_record is cleared in the same write.
        values.put("download_retries", retry + 1);
        values.put("is_updating_record", 0);
        values.put("download_group", downloadGroup);
        Log.d(LOG_TAG, "Assigning download group: " + downloadGroup);
        // The timestamp includes milliseconds and uses the default locale and time zone.
        values.put("last_downloaded_at",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));

        // Updates the row when AppVersionStore already has one for the package and inserts
        // otherwise, so a first download creates the row.
        if (AppVersionStore.hasRecord(packageName, context)) {
            context.getContentResolver().update(uri, values, null, null);
        } else {
            context.getContentResolver().insert(uri, values);
        }

        // The callback is told before the broadcast is sent.
        if (cb != null) {
            cb.onSuccess(downloadId);
        }

        // Send a broadcast that an app has started downloading.
        Intent intent = new Intent("tv.zalvetra.console.util.APP_DOWNLOADING");
        intent.putExtra("package_name", packageName);
        intent.putExtra("download_id", downloadId);
        intent.putExtra("download_version", versionUuid);
        context.sendBroadcast(intent);
    }

    /**
     * Returns the name column of the first row at uri, or null when the cursor is null or empty or
     * the value is null.
     */
    private static String getAppName(Context context, Uri uri) {
        String mName = null;
        String [] columns = new String[] {
                "name"
        };
        Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    mName = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return mName;
    }

    /**
     * Chooses the directory for packageName + ".apk", e.g. com.example.game.apk. With
     * allowOnSdCard it prefers the canonical external storage directory; on isOuyaHardware()
     * devices this applies even when storage isn't reported mounted. Otherwise isOuyaHardware()
     * devices use FileUtils.getStoragePath(), and other devices use emulated, mounted external
     * storage or get null.
     */
    private static File getApkFile(String packageName, boolean allowOnSdCard) {
        String apkDir = null;
        if (allowOnSdCard) {
            File externalDirectory = null;
            if (ApiSession.getInstance().isOuyaHardware() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                externalDirectory = Environment.getExternalStorageDirectory();
            }
            if (externalDirectory != null) {
                try {
                    apkDir = externalDirectory.getCanonicalPath();
                } catch (IOException e) {
                    // A canonical-path failure in the SD card branch throws, whereas the same
                    // failure in the later branch returns null.
                    throw new RuntimeException("Can't determine external storage directory", e);
                }
            }
        }
        if (apkDir == null) {
            if (ApiSession.getInstance().isOuyaHardware()) {
                // On OUYA hardware the file goes to the internal storage.
                apkDir = FileUtils.getStoragePath();
            } else {
                if (Environment.isExternalStorageEmulated() && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    try {
                        apkDir = Environment.getExternalStorageDirectory().getCanonicalPath();
                    } catch (IOException e) {
                        return null;
                    }
                } else {
                    return null;
                }
            }
        }
        return new File(apkDir, packageName + ".apk");
    }

    /**
     * Check whether the size of an apk file matches the expected size of the app's latest version.
     */
    public static boolean isApkSizeMatching(Context context, String path,
            String packageName, boolean lookForRealSize) {
        // A missing file never matches.
        File apkFile = new File(path);
        if (!apkFile.exists())
            return false;
        // Long.MIN_VALUE stays as the expected size when the cursor is null or the stored size
        // doesn't parse, so the comparison below then fails for any real file length.
        Long expectedApkSize = Long.MIN_VALUE;
        String size = "";
        String[] columns = new String[] {
              "latest_version_size"
          };
        Cursor c = context.getContentResolver().query(
                    SharedAppsUtils.getVersionUri(packageName), columns, null, null, null);
        if (c != null) {
            try {
                if (c.moveToNext()) {
                    size = c.getString(0);
                    expectedApkSize = Long.parseLong(size);
                } else {
                    // We don't have knowledge about the app -> Just assume apk size is fine...
                    return true;
                }
            }
            catch (NumberFormatException e) {
                Log.w(LOG_TAG, "Latest version size was not in the correct format. Expected long, got: " + size, e);
            }
            finally {
                // Returning true from inside the try still runs this finally, so the cursor is
                // closed in that case too.
                c.close();
            }
        }
        boolean result = (apkFile.length() == expectedApkSize);
        if (!result) {
            Log.w(LOG_TAG, "File size doesn't match: packageName=" + packageName + " expectedSize=" + expectedApkSize + " realSize=" + apkFile.length());
        }
        return result;
    }

    /**
     * Returns false only when the app has no launch intent and no launcher activity resolves for
     * its package. Both other paths start the launch, possibly after the guide, and return true.
     */
    public static boolean launchApp(Context context, AppDescription appDesc) {
        boolean result = true;
        Intent intent = appDesc.getLaunchIntent(context);
        if (intent != null) {
            if (shouldShowDoubleTapGuide(context)) {
                showDoubleTapGuide(context, appDesc, intent);
            } else {
                startApp(context, appDesc, intent);
            }
        } else {
            // Create the activity intent
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);

            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // set the category
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // set the package name
            mainIntent.setPackage(appDesc.getPackageName());

            // query to see if there is an activity for this package
            ResolveInfo mainActivity = context.getPackageManager().resolveActivity(mainIntent, 0);
            
            // The resolved activity's own package and class are set explicitly, so the intent
            // targets exactly that component.
            if (mainActivity != null) {
                // set the main activity
                mainIntent.setClassName(mainActivity.activityInfo.applicationInfo.packageName, mainActivity.activityInfo.name);

                // add the new task flag
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startApp(context, appDesc, mainIntent);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * True only on isOuyaHardware() devices whose launcher_prefs don't hold double_tap as true; a
     * missing flag counts as not yet shown.
     */
    private static boolean shouldShowDoubleTapGuide(Context context) {
        return ApiSession.getInstance().isOuyaHardware()
                && !context.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE)
                        .getBoolean("double_tap", false);
    }

    private static void showDoubleTapGuide(final Context context, final AppDescription appDesc,
            final Intent intent) {
        // The flag is written before the dialog appears, so later launches skip the guide even if
        // this dialog never completes.
        setDoubleTapShown(context, true);

        View view = PseudoLocaleResources.inflate(LayoutInflater.from(context), R.layout.dialog_tutorial_double_tap);
        final Dialog dialog = new OuyaDialog(context, R.style.Theme_OuyaRateDialog);
        dialog.setContentView(view);
        // Back can't dismiss the dialog.
        dialog.setCancelable(false);

        // The app is not started here: the dialog, app and intent are handed to GuideActivity's
        // callback instead.
        GuideActivity.setGuideCallback(new PackageInstallAction(dialog, context, appDesc, intent));

        dialog.show();
    }

    /**
     * apply() writes to disk asynchronously, but shouldShowDoubleTapGuide sees the new value in
     * memory at once.
     */
    public static void setDoubleTapShown(Context context, boolean shown) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).edit();
        prefs.putBoolean("double_tap", shown);
        prefs.apply();
    }

    /**
     * All side effects run before startActivity, so the pause request, the broadcasts and the
     * launch record go out even if starting the activity then throws.
     */
    static void startApp(Context context, AppDescription appDesc, Intent intent) {
        MetricsLogger.logMetric(context, "app_launch", "package", appDesc.getPackageName(),
                "on_external", OuyaGameChecker.isOnExternalStorage(context, appDesc.getPackageName()) ? "true" : "false");
        if (ApiSession.getInstance().isOuyaHardware()) {
            ToastUtils.showExitHowTo(LayoutInflater.from(context), context);
        }

        // request that downloads be paused
        Intent pauseIntent = new Intent("tv.zalvetra.download.ACTION_PAUSE_DOWNLOADS");
        // The single value in this array is sent as the allowed-types extra of the pause
        // broadcast.
        int[] filter = new int[] {100};
        pauseIntent.putExtra("extra_pause_allowed_types", filter );
        context.sendBroadcast(pauseIntent);

        // Send a broadcast that an app has launched.
        context.sendBroadcast(new Intent("tv.zalvetra.console.util.APP_LAUNCH"));

        AppVersionStore appVersionStore = new AppVersionStore(context);
        appVersionStore.recordLaunch(appDesc.getPackageName(), new Date());

        BtcController.getInstance().applyPreferredPackage(appDesc.getPackageName());

        BuyNowHelper.requestBuyNow(appDesc.getPackageName(), appDesc.getBuyNowData());
        context.startActivity(intent);
    }

    /**
     * OUYA hardware always counts as having the installer. Elsewhere OE must be enabled and the
     * "tv.zalvetra.oe.installer" package must be present.
     */
    public static boolean isInstallerInstalled(Context context) {
        if (ApiSession.getInstance().isOuyaHardware()) {
            return true;
        }

        if (ApiSession.isOeEnabled(context)) {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = null;

            try {
                appInfo = pm.getApplicationInfo("tv.zalvetra.oe.installer", 0);
            } catch (PackageManager.NameNotFoundException e) {
                // installer is not installed
            }
            return appInfo != null;
        }
        return false;
    }
}
