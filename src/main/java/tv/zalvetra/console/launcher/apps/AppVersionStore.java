/*
 * Keeps per-app records (installed version, download ids, launch and rating-prompt counts,
 * ratings, install volume) in a content provider, addressing one app through
 * SharedAppsUtils.getVersionUri(packageName) and all apps through BundleContract.CONTENT_URI.
 * Writes go through upsert, which updates when hasRecord finds a row for the package and inserts
 * otherwise; counters are read first and then written back incremented. Each query's cursor is
 * closed in a finally block, and a null cursor is treated as no data. Timestamps are written with
 * one shared format and read back by parseDateSafely, which tries a hand-written parser before
 * that format.
 */
package tv.zalvetra.console.launcher.apps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tv.zalvetra.common.provider.bundle.BundleContract;
import tv.zalvetra.console.util.DownloadUtils;
import tv.zalvetra.console.util.MiscUtil;
import tv.zalvetra.console.util.SharedAppsUtils;
import tv.zalvetra.helpers.SqlWhereBuilder;

/**
 * {@code AppVersionStore} represents the current installed version for any
 * number of applications installed on the device.
 */
public class AppVersionStore {
    /**
     * listRecent reads these columns by position 0 to 6, so the order here must match its
     * getString and getLong indexes.
     */
    private static final String[] fullProjection = new String[] {
        "package_name",
        "installed_version",
        "installed_content_rating",
        "installed_uploaded_at",
        "download_id",
        "last_launched_at",
        "last_downloaded_at"
    };

    /**
     * getInstalledVersionAndDate returns these two columns in this order, version then upload
     * date; hasRecord reuses the projection only to test that a row exists.
     */
    private static final String[] versionProjection = new String[] {
        "installed_version", "installed_uploaded_at",
    };

    /**
     * queryDownloadIds reads only column 0, the download id.
     */
    private static final String[] downloadProjection = new String[] {
        "download_id", "download_group",
    };

    private static final String[] contentRatingProjection = new String[] {
            "package_name",
            "installed_content_rating",
    };

    private static final String[] volumeProjection = new String[] {
        "installation_volume",
    };

    /**
     * Used by removeAllInformation only to learn whether a row exists before deleting.
     */
    private static final String[] packageProjection = new String[] {
            "package_name",
    };

    /**
     * Returned by getInstalledVersionAndDate whenever no row is found; the same array is shared by
     * every such call, so callers must not write into it.
     */
    private static final String[] nullPair = new String[] {
        null, null,
    };

    /**
     * Layout for last_launched_at and last_rate_prompt and the fallback parser in parseDateSafely;
     * fastParseDate expects the same character positions. Both work in the device's default time
     * zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private Context context;

    public AppVersionStore(Context context) {
        this.context = context;
    }

    /**
     * Read-then-write: the old launch_count is fetched, incremented and stored with the launch
     * time, so with no row or no cursor the count starts at 0 and the first launch stores 1.
     */
    public void recordLaunch(String packageName, Date now) {
        int launch_count = 0;

        // grab the old value first
        String[] projection = new String[] {
            "launch_count",
        };

        Cursor cursor = context.getContentResolver().query(
                SharedAppsUtils.getVersionUri(packageName),
                projection, null, null, null);
        try {
            if (cursor != null && cursor.moveToNext()) {
                launch_count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put("last_launched_at", dateFormat.format(now));
        // The prefix increment stores the old value plus one, e.g. 4 becomes 5.
        values.put("launch_count", ++launch_count);
        upsert(packageName, values);
    }

    /**
     * Stores only the prompt time; upsert creates the row if the package has none.
     */
    public void recordRatePrompt(String packageName, Date now) {
        ContentValues values = new ContentValues();
        values.put("last_rate_prompt", dateFormat.format(now));
        upsert(packageName, values);
    }

    /**
     * Same read-increment-write pattern as recordLaunch on rating_prompt_count, returning the new
     * value: a stored 2 yields 3, and a missing row yields 1 and inserts it.
     */
    public int incrementRatingPrompt(String packageName) {
        int count = 0;

        // grab the old value first
        String[] projection = new String[] {
                "rating_prompt_count",
        };

        Cursor cursor = context.getContentResolver().query(
                SharedAppsUtils.getVersionUri(packageName),
                projection, null, null, null);
        try {
            if (cursor != null && cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ++count;

        ContentValues values = new ContentValues();
        values.put("rating_prompt_count", count);
        upsert(packageName, values);

        return count;
    }

    /**
     * Writes only when the package already has a row, so unlike the launch and prompt methods it
     * never creates one.
     */
    public void setUserRating(String packageName, int userRating) {
        if (isInstalled(packageName)) {
            ContentValues values = new ContentValues();
            values.put("rating_user", userRating);
            upsert(packageName, values);
        }
    }

    /**
     * Each list element must be a Bundle, or the cast throws. The Bundle's uuid is used as the
     * package name; missing rating or ratingCount values read as 0, and packages without a row are
     * skipped.
     */
    public void updateRatings(List ratings) {
        for (Bundle bundle : (List<Bundle>) ratings) {
            String packageName = bundle.getString("uuid");
            double average = bundle.getDouble("rating");
            int count = bundle.getInt("ratingCount");

            if (isInstalled(packageName)) {
                ContentValues values = new ContentValues();
                values.put("rating_avg", average);
                values.put("rating_count", count);
                upsert(packageName, values);
            }
        }
    }

    /**
     * Chooses update or insert per call with an extra query through isInstalled; the update has no
     * selection, so it touches whatever the per-package URI addresses.
     */
    protected void upsert(String packageName, ContentValues values) {
        if (isInstalled(packageName)) {
            context.getContentResolver().update(
                    SharedAppsUtils.getVersionUri(packageName),
                    values, null, null);
        } else {
            context.getContentResolver().insert(
                    SharedAppsUtils.getVersionUri(packageName),
                    values);
        }
    }

    /**
     * Returns null when there is no row or rating_user is NULL; the isNull check matters because
     * getInt would turn NULL into 0, which cannot be told apart from a real rating of 0.
     */
    public Integer getUserRating(String packageName) {
        String[] projection = new String[] {
                "rating_user",
        };

        Cursor cursor = context.getContentResolver().query(
                SharedAppsUtils.getVersionUri(packageName),
                projection, null, null, null);
        Integer rating = null;
        try {
            if (cursor != null && cursor.moveToNext() && !cursor.isNull(0)) {
                rating = cursor.getInt(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return rating;
    }

    /**
     * Same shape as getUserRating: null for no row or a NULL installation_volume.
     */
    public String getVolume(String packageName) {
        Cursor cursor = context.getContentResolver().query(
                SharedAppsUtils.getVersionUri(packageName),
                volumeProjection, null, null, null);
        String volume = null;
        try {
            if (cursor != null && cursor.moveToNext() && !cursor.isNull(0)) {
                volume = cursor.getString(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return volume;
    }

    public void setVolume(String packageName, String volume) {
        ContentValues values = new ContentValues();
        values.put("installation_volume", volume);
        upsert(packageName, values);
    }

    public Long getDownloadId(String packageName) {
        return getDownloadIdForGroup(packageName, null);
    }

    /**
     * Yields an id only when exactly one row matches; zero or several matches give null. A null
     * group applies no download_group filter.
     */
    public Long getDownloadIdForGroup(String packageName, String group)
    {
        Long downloadId = null;

        List<Long> downloads = queryDownloadIds(new String[]{packageName}, group);
        if (downloads != null && downloads.size() == 1) {
            downloadId = downloads.get(0);
        }

        return downloadId;
    }

    public List<Long> queryDownloadIds(String[] pkgs, String group)
    {
        ArrayList<Long> results = new ArrayList<Long>();

        // A null or empty array is logged and answered with an empty list, never null.
        if (pkgs == null || pkgs.length == 0) {
            Log.e("ApkVersions", "Issue getting downloads: packageNames must be non-empty");
            return results;
        }

        // Conditions are collected and joined with AND, so a null group leaves only the package
        // filter.
        List<String> whereClause = new ArrayList<String>();

        whereClause.add(SqlWhereBuilder.inCondition(pkgs, "package_name"));

        if (group != null) {
            whereClause.add(SqlWhereBuilder.likeCondition(group, "download_group"));
        }

        String clause = SqlWhereBuilder.joinClauses(" AND ", whereClause);

        Cursor cursor = context.getContentResolver().query(
                BundleContract.CONTENT_URI, downloadProjection,
                clause, pkgs, null);
        if (cursor != null) {
            try {
                // Reading stops at the first row whose download_id is NULL, so rows after it are
                // not returned.
                while (cursor.moveToNext() && !cursor.isNull(0)) {
                    results.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Read the installed version from the app store version DB for the
     * non-static case.
     */
    public String getInstalledVersion(String packageName)
    {
        // Element 0 of the pair is the installed version; the upload date is dropped.
        return getInstalledVersionAndDate(context, packageName)[0];
    }

    /**
     * Read the installed version from the app store version DB for the static
     * case.
     */
    public static String installedVersionOf(Context context, String packageName)
    {
        return getInstalledVersionAndDate(context, packageName)[0];
    }

    public void removeDownloadInfo(String packageName) {
        removeDownload(packageName, true);
    }

    /**
     * Nulls the download-tracking columns in the caller's values without writing them;
     * download_retries is nulled only when resetRetryCount is true.
     */
    public static void clearDownloadFields(ContentValues values, boolean resetRetryCount) {
        values.putNull("download_id");
        values.putNull("downloading_version");
        values.putNull("downloading_content_rating");
        values.putNull("download_group");
        if (resetRetryCount) {
            values.putNull("download_retries");
        }
    }

    /**
     * The download id is read before the fields are cleared, because once download_id is NULL
     * getDownloadId would find nothing to remove. Clearing goes through upsert, so it inserts a
     * row for a package that had none.
     */
    public void removeDownload(String bundleId, boolean clearDownloadFields) {
        Long id = getDownloadId(bundleId);

        if (clearDownloadFields) {
            ContentValues values = new ContentValues();
            clearDownloadFields(values, true);
            upsert(bundleId, values);
        }

        if (id != null) {
            int rowsDeleted = DownloadUtils.removeDownload(context, id);
            // A count of 0 means DownloadUtils removed nothing; this is only logged.
            if (rowsDeleted > 0) {
                Log.d("ApkVersions", "Removed downloaded file for " + bundleId);
            } else {
                Log.d("ApkVersions", "Unable to remove download for failed-to-install apk " + bundleId);
            }
        }
    }

    /**
     * Removes the download without clearing its fields, since the whole row is deleted next if the
     * package has one.
     */
    public void removeAllInformation(String bundleId) {
        MiscUtil.logDebug("ApkVersions", "removeAllInformation");
        removeDownload(bundleId, false);

        Uri uri = SharedAppsUtils.getVersionUri(bundleId);
        Cursor cursor = context.getContentResolver().query(uri, packageProjection, null, null, null);
        if (cursor != null) {
            try {
                // The row-count check keeps delete from running when no row exists.
                if (cursor.getCount() > 0) {
                    int rowsDeleted = context.getContentResolver().delete(uri, null, null);
                    Log.d("ApkVersions",
                            "Deleted " + rowsDeleted + " rows for app " + bundleId);
                }
            } finally {
                cursor.close();
            }
        }
    }

    public List listAll() {
        return listRecent(-1);
    }

    /**
     * A count of 0 or less means no limit; otherwise LIMIT is appended to the sort order, e.g. 5
     * gives last_launched_at desc LIMIT 5. Returns null when the provider gives no cursor,
     * otherwise a possibly empty list of AppRecord with the most recent launch first.
     */
    public List listRecent(int count) {
        List apps = null;
        String sort = "last_launched_at desc";

        if (count > 0) {
            sort += " LIMIT " + count;
        }

        Cursor cursor = context.getContentResolver().query(BundleContract.CONTENT_URI,
                fullProjection,
                null, null,
                sort);
        try {
            if (cursor != null) {
                apps = new ArrayList(cursor.getCount());
                while (cursor.moveToNext()) {
                    Long download_id;
                    // Checked first because getLong would report a NULL download_id as 0.
                    if (cursor.isNull(4)) {
                        download_id = null;
                    } else {
                        download_id = cursor.getLong(4);
                    }
                    AppRecord app = new AppRecord(
                            cursor.getString(0), // package_name
                            cursor.getString(1), // installed_version
                            cursor.getString(2), // installed_content_rating
                            cursor.getString(3), // installed_uploaded_at
                            download_id, // download_id
                            cursor.getString(5), // last_launched_at
                            cursor.getString(6)); // last_downloaded_at
                    apps.add(app);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return apps;
    }

    /**
     * Query for the currently installed metadata on the app.
     *
     * @return a two element array with the first element being the version code
     *         and the second being the uploaded date.
     */
    private static String[] getInstalledVersionAndDate(Context context, String packageName) {
        // Reads only the first row; a null cursor or no row gives the shared nullPair.
        Cursor cursor = context.getContentResolver().query(
                SharedAppsUtils.getVersionUri(packageName),
                versionProjection,
                null, null, null);
        try {
            if (cursor == null) {
                return nullPair;
            }

            if (cursor.moveToNext()) {
                return new String[] {
                    cursor.getString(0), cursor.getString(1),
                };
            }
            return nullPair;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Return if this application has a row in the database for its metadata.
     */
    private boolean isInstalled(String packageName) {
        return hasRecord(packageName, context);
    }

    /**
     * Return if the application has a row in the database for its metadata.
     */
    public static boolean hasRecord(String packageName, Context context) {
        // True when the package's URI yields at least one row; a null cursor counts as no record.
        Cursor cursor = context.getContentResolver().query(
                SharedAppsUtils.getVersionUri(packageName),
                versionProjection, null, null, null);
        try {
            if (cursor == null) {
                return false;
            }

            return cursor.moveToNext();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Test if applications at the current version are installed.
     *
     * @return true if version is currently installed
     */
    public static boolean isVersionInstalled(String packageName, String version, Context context) {
        // Needs a non-null stored version equal to version as a string; no row, no cursor or a
        // null stored version all give false.
        boolean installed = false;
        String[] projection = new String[] {
                "installed_version",
        };

        Cursor cursor = context.getContentResolver().query(SharedAppsUtils.getVersionUri(packageName), projection, null, null, null);
        try {
            if (cursor == null) {
                return installed;
            }

            if (cursor.moveToNext()) {
                String installedVersion = cursor.getString(0);
                if (installedVersion != null && installedVersion.equals(version)) {
                    installed = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return installed;
    }

    public static String[] getInstallingPackages(Context context) {
        String[] projection = new String[] {
            "package_name",
            "installed_version",
            "installing_version",
            "installed_uploaded_at",
            "download_id",
            "last_launched_at",
        };
        // Condition on installing_version built by SqlWhereBuilder; only package_name is read from
        // the matching rows.
        String selection = SqlWhereBuilder.nullCondition(false,
                "installing_version");

        Cursor cursor = context.getContentResolver().query(
                BundleContract.CONTENT_URI, projection, selection, null,
                null);
        try {
            String[] retval;

            // Returns an empty array, never null, when there is no cursor or no matching row.
            if (cursor == null) {
                return new String[0];
            }

            if (cursor.getCount() > 0) {
                retval = new String[cursor.getCount()];
                int index = 0;

                while (cursor.moveToNext()) {
                    // Looked up by name, so the order of projection does not matter here.
                    retval[index] = cursor.getString(cursor.getColumnIndex(
                            "package_name"));
                    index++;
                }
            } else {
                retval = new String[0];
            }

            return retval;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Passes no package name, so parse failures are not logged.
     */
    public static Date parseDate(String date) {
        return parseDateSafely(date, null);
    }

    /**
     * Null input gives null. Otherwise fastParseDate is tried first; a null result or a
     * NumberFormatException falls through to the SimpleDateFormat parse, and if that also fails
     * the result is null. Failures are logged only when packageName is non-null.
     */
    static Date parseDateSafely(String dateString, String packageName) {
        Date retval = null;

        if (dateString != null) {

            try {
                retval = fastParseDate(dateString);
                if (retval != null) {
                    return retval;
                }
            } catch (NumberFormatException e) {
                if (packageName != null) {
                    Log.w("ApkVersions", "fastParseDate failed on '" + dateString
                            + "' for app " + packageName);
                }
            }

            try {
                retval = dateFormat.parse(dateString);
            } catch (ParseException e1) {
                if (packageName != null) {
                    Log.w("ApkVersions", "Invalid date format '" + dateString + "' for app "
                        + packageName);
                }
            }
        }

        return retval;
    }

    /**
     * Parses the fixed layout by character position instead of with SimpleDateFormat: separators
     * must sit at 4, 7, 10, 13 and 16 or null is returned; digit fields are cut out with
     * subSequence, and Integer.valueOf throws NumberFormatException on non-digits, which
     * parseDateSafely catches.
     */
    private static Date fastParseDate(String dateString) {
        // Required format: yyyy-MM-dd HH:mm:ss.SSS

        Date retval = null;

        if (dateString.charAt(4) == '-' && dateString.charAt(7) == '-' && dateString.charAt(10) == ' '
                && dateString.charAt(13) == ':' && dateString.charAt(16) == ':') {
            // Input meets basic requirements.
            int year = Integer.valueOf(dateString.subSequence(0, 4).toString());
            int month = Integer.valueOf(dateString.subSequence(5, 7).toString());
            int day = Integer.valueOf(dateString.subSequence(8, 10).toString());
            int hour = Integer.valueOf(dateString.subSequence(11, 13).toString());
            int minute = Integer.valueOf(dateString.subSequence(14, 16).toString());
            int second = Integer.valueOf(dateString.subSequence(17, 19).toString());
            int millis = 0;
            // Anything past 19 characters is taken as milliseconds in positions 20 to 22, with
            // position 19 not checked; e.g. a tail of .045 adds 45 ms.
            if (dateString.length() > 19) {
                millis = Integer.valueOf(dateString.subSequence(20, 23).toString());
            }

            // A zero year, month or day makes this return null, handing the string to
            // SimpleDateFormat.
            if (year != 0 && month != 0 && day != 0) {
                Calendar calendar = Calendar.getInstance();
                // Calendar months start at 0, so month 12 is passed as 11.
                calendar.set(year, month - 1, day, hour, minute, second);
                // set(...) does not touch milliseconds, so the current time's milliseconds are
                // cleared before the parsed ones are added.
                calendar.set(Calendar.MILLISECOND, 0);
                retval = new Date(calendar.getTimeInMillis() + millis);
            }
        }

        return retval;
    }
}
