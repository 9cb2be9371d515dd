/*
 * Runs the system update flow: it asks the updater service for available images, picks a newer
 * entry for this device, downloads it into the cache partition, checks its MD5, renames the
 * partial file into place and checks incremental patches against the installed files. Shared state
 * lives in one provider record at PREFERENCES_URI (download id, URL, MD5, version names, flags,
 * validation failure text) and in files under the download cache directory. Writes go through
 * saveUpdateValues, which inserts the record the first time and updates it after that. Many
 * read-then-write sequences lock on the class object, and Java monitors are reentrant, so locked
 * methods can call each other. validateDownloadedUpdate must succeed before
 * validateIncrementalUpdate can work, since only the renamed cachedFile is unzipped.
 */
package tv.zalvetra.console.util;

import static tv.zalvetra.console.util.UpdatePreferencesUris.PREFERENCES_URI;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.download.DownloadCategory;
import tv.zalvetra.download.DownloadManager2;
import tv.zalvetra.download.DownloadRequest;

public final class SystemUpdateUtils {
    private static final String TAG = "SystemUpdateUtils";
    // on the cache partition, /cache
    public static final String cachedFile = new File(Environment.getDownloadCacheDirectory(), "ouya-update.zip").getPath();
    /**
     * The download manager writes here. validateDownloadedUpdate renames this file to cachedFile
     * only after its MD5 matches the stored value.
     */
    private static final String cachedPartialFile = new File(Environment.getDownloadCacheDirectory(), "ouya-update.zip.partial").getPath();
    /**
     * reserveCacheSpace creates this file to hold space in the cache partition, and startDownload
     * deletes it just before it enqueues a download.
     */
    private static final String cachedPlaceHolder = new File(Environment.getDownloadCacheDirectory(), "ouya-update.zip.reserved_do_not_delete").getPath();
    /**
     * Scratch directory for the extracted updater script. It is deleted after every incremental
     * validation, because mkdirs returns false when the directory already exists and validation
     * would then fail.
     */
    private static final String tempDir = new File(Environment.getDownloadCacheDirectory(), "__unzipDirectory").getPath();
    /**
     * JVM system property. When it is "1" and cachedFile exists, validation and update checks
     * return success at once without checking anything.
     */
    private static final String KEY_FORCE_OTA = "FORCE_OTA";
    private static final String VALUE_FORCE_OTA_DISABLED = "0";
    private static final String VALUE_FORCE_OTA_ENABLED = "1";
    /**
     * Keys read from each entry of the service's JSON result.
     */
    private static final String KEY_REQUIRED_UPTO = "requiredUpto";
    private static final String KEY_INCREMENTAL_ELIGIBLE = "incremental";
    private static final String KEY_FILENAME = "filename";
    private static final String KEY_URL = "url";
    private static final String KEY_MD5SUM = "md5sum";
    private static final String KEY_RESULT = "result";
    /**
     * Broadcast after every call to checkForUpdateAndDownload, whether it returns or throws.
     */
    private static final String CHECKED_UPDATES = "tv.zalvetra.console.CHECKED_UPDATES";

    /**
     * Returns the stored download id, or null when the query gives no cursor, no row or a NULL
     * column. It takes the class lock so callers already holding it, such as clearDownloadInfo,
     * see the same record.
     */
    public static Long getDownloadId(final Context activity) {
        synchronized (SystemUpdateUtils.class) {
            Cursor cursor = activity.getContentResolver().query(
                        PREFERENCES_URI,
                        new String[] {
                            "download_id"
                        }, null, null, null, null);
            if (null != cursor) {
                try {
                    if (cursor.moveToNext() && !cursor.isNull(0)) {
                        return cursor.getLong(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            return null;
        }
    }

    /**
     * Returns the MD5 that startDownload recorded; validateDownloadedUpdate compares the
     * downloaded file against it. Gives null under the same conditions as getDownloadId.
     */
    public static String getDownloadMd5(final Context activity) {
        synchronized (SystemUpdateUtils.class) {
            Cursor cursor = activity.getContentResolver().query(
                        PREFERENCES_URI,
                        new String[] {
                            "download_md5"
                        }, null, null, null, null);
            if (null != cursor) {
                try {
                    if (cursor.moveToNext() && !cursor.isNull(0)) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            return null;
        }
    }

    /**
     * Reads the stored failure text as it is, without the stale-entry cleanup that
     * checkValidationFailure does.
     */
    public static String getValidationFailureDetails(final Context context) {
        synchronized (SystemUpdateUtils.class) {
            Cursor cursor = context.getContentResolver().query(
                    PREFERENCES_URI,
                    new String[] {
                        "i_validation_failure_details"
                    }, null, null, null, null);

            if (null != cursor) {
                try {
                    if (cursor.moveToNext() && !cursor.isNull(0)) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }

            return null;
        }
    }

    /**
     * Sets the downloading_version to be the waiting version. Logs a warning if the downloading
     * version is not set.
     * @param context Caller's context.
     */
    public static void markUpdateReady(final Context context) {
        String updateVersion = null;
        Cursor cursor = context.getContentResolver().query(
                PREFERENCES_URI,
                new String[]{
                        "downloading_version"
                },
                null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext() && !cursor.isNull(0)) {
                    updateVersion = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        if (updateVersion == null) {
            Log.w(TAG, "Unable to set a version to ready. Update version is not known");
        }
        ContentValues values = new ContentValues();
        // When no downloading version is stored, this puts null, which clears any waiting_version
        // already saved.
        values.put("waiting_version", updateVersion);
        saveUpdateValues(context, values);
    }

    /**
     * Checks if a previous incremental update validation failed and if so, returns the reason for
     * the failure. The logic considers that the validation failure applies only to the waiting
     * update and if the update file is no longer present, the previous validation failure is
     * discarded.
     *
     * @param context Caller's context.
     * @return A string with the reason of the validation failure or null if no known previous
     *         failure.
     */
    public static String checkValidationFailure(Context context) {
        String validationFailureDetails = null;
        Cursor cursor = context.getContentResolver().query(
                PREFERENCES_URI, new String[] { "i_validation_failure_details" }, null, null, null,
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext() && !cursor.isNull(0)) {
                    validationFailureDetails = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }

        // Stored failure text is only kept while the update file is still on disk. For example, if
        // the text is stored but cachedFile was deleted, both columns are set to null and null is
        // returned.
        final boolean shouldDiscardPreviousFailureInfo = validationFailureDetails != null
                        && !new File(cachedFile).exists();

        if (shouldDiscardPreviousFailureInfo) {
            // The waiting update is no longer present. We can discard the previous
            // validation failure information.
            ContentValues values = new ContentValues();
            values.putNull("waiting_version");
            values.putNull("i_validation_failure_details");
            saveUpdateValues(context, values);
            return null;
        }

        return validationFailureDetails;
    }

    /**
     * Does nothing at all when no session is logged in. Otherwise it removes the download manager
     * entry and sets the download columns to null. is_required_update, is_incremental and the
     * failure text are left as they are. It calls update directly, so nothing is written if no
     * record exists yet.
     */
    public static void clearDownloadInfo(Context context) {
        // Check to see if we are logged in or not
        if (ApiSession.getInstance().isLoggedIn()) {
            Log.d(TAG, "Clearing download information");

            synchronized (SystemUpdateUtils.class) {
                Long old = getDownloadId(context);
                // A stored id of 0 is treated the same as no id, and nothing is removed from the
                // download manager.
                if (old != null && old != 0L) {
                    DownloadManager2 mgr = (DownloadManager2) context.getApplicationContext().getSystemService("ouya_app_download_manager");
                    mgr.remove(new long[] { old.longValue() });
                }
                ContentValues values = new ContentValues();
                values.putNull("download_id");
                values.putNull("downloading_version");
                values.putNull("waiting_version");
                values.putNull("download_url");
                values.putNull("download_md5");
                context.getContentResolver().update(
                        PREFERENCES_URI,
                        values,
                        null,
                        null);
            }
        }
    }

    /**
     * @param context Caller's context.
     * @return True if the incremental update can be applied. False otherwise.
     */
    public static boolean validateIncrementalUpdate(Context context) {
        // Path of the script inside the update zip; the same path is used for extraction and for
        // reading.
        final String updaterScriptPath = "META-INF/com/google/android/updater-script";
        boolean result = false;
        // A full (non-incremental) update has no patch checks, so it is reported as applicable.
        if (!isIncremental(context)) {
            Log.e(TAG, "Unable to verify if this incremental update can be applied - it is not incremental");
            return true;
        }
        // ota should have been previously already downloaded
        // extract the updater-script
        // inspect that all the apply_patch checks will pass
        boolean unzipSuccess = false;
        try {
            // Any failure to extract, including a missing cachedFile, is stored as failure text
            // before returning false. The finally block still removes the scratch directory.
            unzipSuccess = unzipUpdateForValidation();
            if (!unzipSuccess) {
                Log.e(TAG, "Unable to validate incremental update.");
                ContentValues values = new ContentValues();
                values.put("i_validation_failure_details", "Unable to unzip incremental update");
                SystemUpdateUtils.saveUpdateValues(context, values);
                return false;
            }
            final File updaterScriptFile = new File(tempDir, updaterScriptPath);
            try {
                final FileInputStream updaterScript = new FileInputStream(updaterScriptFile);
                final InputStreamReader inputStreamReader = new InputStreamReader(updaterScript);
                final BufferedReader reader = new BufferedReader(inputStreamReader);
                // Matches a whole trimmed line of the form assert(apply_patch_check("a", "b",
                // "c")); where each argument uses only letters, digits, '/' and '.'. The character
                // class is a union of those ranges. Lines whose arguments contain any other
                // character do not match and are not checked.
                final String patchCheckRegex =
                        "^assert\\(apply_patch_check\\(\"([[A-Z][a-z][0-9][/\\.]]+)\", \"([[A-Z][a-z][0-9][/\\.]]+)\", \"([[A-Z][a-z][0-9][/\\.]]+)\"\\)\\);$";
                Pattern pattern = Pattern.compile(patchCheckRegex);
                boolean canApply = true;
                String line = "";
                // stop reading lines once a modified file has been found
                while (canApply && (line = reader.readLine()) != null) {
                    Matcher m = pattern.matcher(line.trim());
                    // The pattern is anchored at both ends, so each line gives at most one match.
                    while (m.find()) {
                        String file1 = m.group(1);
                        String file2 = m.group(2);
                        String file3 = m.group(3);

                        // A line passes if applypatch -c succeeds with either the third or the
                        // second argument; the third is tried first. If both fail, the first
                        // argument is reported as modified.
                        if (!(canPatch(file1, file3) || canPatch(file1, file2))) {
                            String failureDetails = String.format("File %s is modified.  Unable to apply incremental update.",
                                    file1);
                            Log.i(TAG, failureDetails);
                            ContentValues values = new ContentValues();
                            values.put("i_validation_failure_details", failureDetails);
                            SystemUpdateUtils.saveUpdateValues(context, values);

                            canApply = false;
                        }
                    }
                }
                // true only when the whole script was read and every check passed. A missing
                // script or a read error leaves result false without storing failure text.
                result = canApply;
            } catch (FileNotFoundException e) {
                Log.w(TAG, "Unable to find updater-script in incremental update", e);
            } catch (IOException e) {
                Log.e(TAG, "Error reading updater-script", e);
            }
        } finally {
            deleteUnzipDirectory();
        }
        // On success, failure text left by an earlier run is cleared so checkValidationFailure
        // stops reporting it.
        if (result) {
            Log.i(TAG, "Incremental update can be applied");
            ContentValues values = new ContentValues();
            // Ensure that we erase the validation failure details when required.
            values.putNull("i_validation_failure_details");
            SystemUpdateUtils.saveUpdateValues(context, values);
        }
        return result;
    }

    /**
     * Runs "applypatch -c file1 file2" as a child process and blocks until it exits. Only exit
     * status 0 gives true. A launch failure or an interrupt while waiting gives false.
     */
    private static boolean canPatch(String file1, String file2) {
        Log.d(TAG, "canPatch(" + file1 + ", " + file2 + ")");
        boolean result = false;
        List<String> cmd = new ArrayList<String>();
        cmd.add("applypatch");
        cmd.add("-c");
        cmd.add(file1);
        cmd.add(file2);
        try {
            // The array has exactly four slots, matching the four entries in cmd.
            Process process = Runtime.getRuntime().exec(cmd.toArray(new String[4]));
            result = process.waitFor() == 0;
        } catch (InterruptedException e) {
            Log.e(TAG, "Unable to determine if patch is applicable", e);
        } catch (IOException e) {
            Log.e(TAG, "Unable to determine if patch is applicable", e);
        }
        return result;
    }

    /**
     * Extracts only the updater script from cachedFile into tempDir. Returns false if cachedFile
     * is absent, if the directory cannot be created (including when it already exists), or if
     * FileUtils.unzip reports failure.
     */
    private static boolean unzipUpdateForValidation() {
        boolean result = false;
        File otaFile = new File(cachedFile);
        if (otaFile.exists()) {
            File tempDir = new File(SystemUpdateUtils.tempDir);
            if (!tempDir.mkdirs()) {
                Log.e(TAG, "Unable to create unzip directory for incremental validation.");
            } else {
                result = FileUtils.unzip(tempDir, otaFile,
                        "META-INF/com/google/android/updater-script");
            }
        } else {
            Log.w(TAG, "Cannot unzip incremental update - update file does not exist.");
        }
        return result;
    }

    private static void deleteUnzipDirectory() {
        // Clean up using a simple recursive function
        File dir = new File(tempDir);
        FileUtils.deleteRecursively(dir);
    }

    /**
     * Hashes the partial file, compares the hash with the stored MD5, deletes any earlier final
     * file and renames the partial file to cachedFile. Returns true only after the rename
     * succeeds. It returns false when neither file exists, when the hash or stored MD5 is missing,
     * when they differ, or on any I/O or security error.
     */
    public static boolean validateDownloadedUpdate(Context context) {
        Log.i(TAG, "Update validation started");
        File tempFile = new File(cachedPartialFile);
        File actualFile = new File(cachedFile);
        if (tempFile.exists() || actualFile.exists()) {
            // Verify the MD5
            if (!tempFile.exists() && actualFile.exists()) {
                // When only the final file is present and the force property is "1", validation
                // succeeds with no hash.
                String value = System.getProperty(KEY_FORCE_OTA, VALUE_FORCE_OTA_DISABLED);
                if (value.equals(VALUE_FORCE_OTA_ENABLED)) {
                    Log.v(TAG, "Forcing OTA validation due to config.");
                    return true;
                }
                Log.w(TAG, "Partial update file has already been moved to final location!");
            }
            try {
                String md5String = FileUtils.computeMd5(tempFile);
                if (md5String == null) {
                    Log.e(TAG, "Unable to calculate MD5 for download.");
                    return false;
                }
                String targetMd5 = getDownloadMd5(context);
                if (targetMd5 == null) {
                    Log.e(TAG, "Tried to calculate an MD5 when no update was expected");
                    return false;
                }
                if (!targetMd5.equals(md5String)) {
                    Log.e(TAG, "MD5 check failed. Wanted " + targetMd5 + " got " + md5String);
                    return false;
                }
                // An earlier final file is deleted first so the rename has a free target.
                if (actualFile.exists() && !actualFile.delete()) {
                    Log.e(TAG, "Unable to delete previous update file");
                    return false;
                }

                if (!tempFile.renameTo(actualFile)) {
                    Log.e(TAG, "Unable to rename temporary update to correct name");
                    return false;
                }

                Log.i(TAG, "Update validation succeeded.");
                return true;
            } catch (IOException e) {
                // A partial file deleted while it was being hashed shows up as an IOException;
                // this extra log tells that case apart.
                if (!tempFile.exists()) {
                    Log.e(TAG, "MD5 file disappeared right before we could check it.");
                }
                Log.e(TAG, "Problem checking MD5 of downloaded update.", e);
            } catch (GeneralSecurityException e) {
                Log.e(TAG, "Problem checking MD5 of downloaded update.", e);
            }
        }
        return false;
    }

    /**
     * @param context Caller's context.
     * @param version String representing the version being downloaded.
     * @param updateUrl The URL where the update will be downloaded from.
     * @param md5 Expected MD5 of the update.
     * @param incremental Set if this is an incremental update flagged by the update service.
     * @param isRequired True if it's a required update.
     * @return The download ID of the existing or newly started download, 0 if not logged in,
     *         or Long.MIN_VALUE if the download could not be started.
     */
    public static Long startDownload(
            Context context,
            String version,
            String updateUrl, String md5,
            boolean isRequired,
            boolean incremental,
            int title, int description) {
        // Check to see if we are logged in or not
        if (!ApiSession.getInstance().isLoggedIn()) {
            // With no session logged in, no download is started and 0 is returned, not an id.
            return 0L;
        }

        DownloadManager2 mgr = (DownloadManager2) context.getApplicationContext()
                .getSystemService("ouya_app_download_manager");
        // The lock covers reading the old record, removing the old download, deleting files,
        // enqueueing and saving. Two callers therefore cannot both enqueue a download.
        synchronized(SystemUpdateUtils.class) {
            // Long.MIN_VALUE marks "no stored id"; a NULL download_id column leaves it in place.
            Long old = Long.MIN_VALUE;
            String oldUrl = null;
            Cursor cursor = context.getContentResolver().query(
                    PREFERENCES_URI,
                    new String[] { "download_id", "download_url" },
                    null, null, null, null);
            if (null != cursor) {
                try {
                    if (cursor.moveToNext()) {
                        if (!cursor.isNull(0)) {
                            old = cursor.getLong(0);
                        }
                        oldUrl = cursor.getString(1);
                    }
                } finally {
                    cursor.close();
                }
            }
            // When the stored URL equals the requested one, the existing id is returned and
            // nothing new is enqueued. When the URL differs, the old download is removed and the
            // stored download info is cleared first.
            if (old != Long.MIN_VALUE) {
                if (null != oldUrl && oldUrl.equals(updateUrl)) {
                    // already the right URL
                    return old;
                }
                // wrong URL, clear old download
                mgr.remove(new long[] { old.longValue() });
                clearDownloadInfo(context);
            }
            // Any earlier partial file is deleted so the new download starts fresh. If it cannot
            // be deleted, Long.MIN_VALUE is returned and nothing is enqueued.
            final File tempPart = new File(cachedPartialFile);
            if (tempPart.exists()) {
                Log.d(TAG, "Deleting existing partial update file");
                if (!tempPart.delete()) {
                    Log.e(TAG, "Unable to delete temporary update file");
                    return Long.MIN_VALUE;
                }
            }
            // The reserved placeholder is deleted so the download can use its space. If that
            // fails, Long.MIN_VALUE is returned.
            final File placeHolder = new File(cachedPlaceHolder);
            if (placeHolder.exists()) {
                if (!placeHolder.delete()) {
                    Log.e(TAG, "Unable to delete update placeholder file");
                    return Long.MIN_VALUE;
                }
            }
            // The download goes to cachedPartialFile and is hidden from the downloads UI. title
            // and description are string resource ids.
            DownloadRequest request = mgr.createRequest(Uri.parse(updateUrl), DownloadCategory.System);
            request.setTitle(context.getText(title));
            request.setVisibility(3);
            request.setDescription(context.getText(description));
            request.setVisibleInDownloadsUi(false);
            request.setDestinationUri(Uri.fromFile(tempPart));
            long newId = mgr.enqueue(request);
            // These values drive later steps. validateDownloadedUpdate reads download_md5,
            // markUpdateReady copies downloading_version, and the next startDownload compares
            // download_url.
            ContentValues values = new ContentValues();
            values.put("downloading_version", version);
            values.put("download_id", newId);
            values.put("download_url", updateUrl);
            values.put("download_md5", md5);
            values.put("is_required_update", isRequired);
            values.put("is_incremental", incremental);
            saveUpdateValues(context, values);

            return newId;
        }
    }

    /**
     * Returns true if the update being downloaded is flagged as required.
     *
     * @param context Caller's context.
     * @return True if the update being downloaded is a required update.
     *         Otherwise false.
     */
    public static boolean isRequiredUpdate(Context context) {
        // The flag is stored through ContentValues as a boolean and read back as an int; any
        // nonzero value is true. A missing record or NULL column gives false.
        Cursor cursor =
                context.getContentResolver().query(
                        PREFERENCES_URI, new String[] { "is_required_update" }, null, null, null,
                        null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext() && !cursor.isNull(0)) {
                    return cursor.getInt(0) != 0;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns true if the build being downloaded is an incremental update.
     * It doesn't guarantee that the incremental update can be applied.
     *
     * @param context Caller's context.
     * @return True if the build being downloaded is incremental. Otherwise false.
     */
    public static boolean isIncremental(Context context) {
        // Same storage and read rules as isRequiredUpdate.
        Cursor cursor =
                context.getContentResolver().query(PREFERENCES_URI,
                        new String[] { "is_incremental" }, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext() && !cursor.isNull(0)) {
                    return cursor.getInt(0) != 0;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    public static PendingValue checkForUpdate(Context context, boolean ignoreCache, boolean allowIncremental, int updateTitle, int updateDescription, UpdateResultCallback callback) throws RemoteException, InterruptedException, JSONException {
        // Always asks for a download to start when an applicable update is found.
        return checkForUpdateAndDownload(
                context, true, ignoreCache, allowIncremental, updateTitle, updateDescription, callback);
    }

    /**
     * Remote call to the system-updater service, parses the service's results for the latest OTA
     * available to the active current device and optionally downloads the new update image.
     *
     * @param context Caller's context
     * @param startDownload true to start the download, false to only check if one is available
     * @param shouldIgnoreCache true to always hit the server and not rely on any cached data
     * @param allowIncremental true to allow incremental updates
     * @param updateTitle String resource used as the download title
     * @param updateDescription String resource used as the download description
     * @param callback Called to provide the result from this update check
     * @return The state of the update check; never null
     */
    public static PendingValue checkForUpdateAndDownload(
            Context context, boolean startDownload,
            boolean shouldIgnoreCache,
            boolean allowIncremental,
            int updateTitle,
            int updateDescription,
            UpdateResultCallback callback) throws RemoteException, InterruptedException, JSONException {
        // The finally block sends CHECKED_UPDATES on every exit: the forced path, early returns
        // and exceptions.
        try {
            PendingValue updated = null;
            PendingValue newVersion = null;
            // May be null. Every later comparison then treats the update as newer or required.
            AppVersion currentVersion = getCurrentFirmwareVersion();

            // If we're forcing an OTA update and the update exists, just throw away
            // the query and indicate that an upgrade is active.
            String value = System.getProperty(KEY_FORCE_OTA, VALUE_FORCE_OTA_DISABLED);
            // Forced mode skips the service entirely when a final update file is already on disk.
            if (value.equals(VALUE_FORCE_OTA_ENABLED)) {
                File file = new File(cachedFile);
                if (file.exists()) {
                    Log.v(TAG, "Forcing waiting update due to config.");
                    newVersion = new PendingValue();
                    newVersion.active = true;
                    return newVersion;
                }
            }

            JSONObject selection = fetchUpdateInfo(context, currentVersion, shouldIgnoreCache, allowIncremental, callback);
            // No applicable update, or a service result that could not be parsed, gives a
            // PendingValue with none of its fields set here.
            if (null == selection) {
                updated = new PendingValue();
            } else {
                boolean isRequired = false;
                // The update is required when the current version is unknown or compareVersion
                // returns a negative value against requiredUpto.
                if (selection.has(KEY_REQUIRED_UPTO)) {
                    AppVersion otaConsoleRequiredUptoVersion =
                            new AppVersion(selection.getString(KEY_REQUIRED_UPTO));
                    if (currentVersion == null
                            || currentVersion.compareVersion(otaConsoleRequiredUptoVersion) < 0) {
                        isRequired = true;
                    }

                    // When incremental updates are allowed, an entry that has requiredUpto but is
                    // not required gives an empty result, so nothing is downloaded.
                    if (allowIncremental && !isRequired) {
                        return new PendingValue();
                    }
                }

                updated = new PendingValue();
                // Only the string "true", in any letter case, sets flagged. A missing key or any
                // other text leaves it false.
                updated.flagged =
                        selection.has(KEY_INCREMENTAL_ELIGIBLE)
                                && Boolean.parseBoolean(selection
                                        .getString(KEY_INCREMENTAL_ELIGIBLE));

                // terminate early only if
                // - we've already started an OTA download
                // - a validation failure has not happened previously
                //   for this specific update
                final String currentValidationFailure = checkValidationFailure(context);

                if (currentValidationFailure != null) {

                    Cursor cursor = context.getContentResolver().query(
                            PREFERENCES_URI,
                            new String[]{
                                    "downloading_version"
                            }, null, null, null, null);

                    String downloadingVersion = null;
                    if (null != cursor) {
                        try {
                            if (cursor.moveToNext()) {
                                downloadingVersion = cursor.getString(0);
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    // getString throws JSONException when the entry has no filename, and that
                    // exception reaches the caller.
                    final String filename = selection.getString(KEY_FILENAME);
                    // Returns active early only when the entry's filename equals both the stored
                    // downloading_version and the stored failure text.
                    if (
                            filename != null && downloadingVersion != null
                            && filename.equals(downloadingVersion)
                            && filename.equals(currentValidationFailure)) {
                        updated.active = true;
                        return updated;
                    }
                }

                // The lock makes the id lookup and a possible startDownload one step. An existing
                // stored id is reused, and a new download starts only when none is stored and
                // startDownload is true.
                synchronized (SystemUpdateUtils.class) {
                    final boolean isActive = false;
                    updated.active = isActive;
                    updated.expiresAt = getDownloadId(context);
                    if (updated.expiresAt == null && startDownload) {
                        // expiresAt receives whatever startDownload returns, including 0 when
                        // logged out or Long.MIN_VALUE when files could not be deleted.
                        updated.expiresAt =
                                startDownload(context, selection.getString(KEY_FILENAME),
                                        selection.getString(KEY_URL),
                                        selection.getString(KEY_MD5SUM), isRequired,
                                        updated.flagged, updateTitle, updateDescription);
                    }
                }
            }

            return updated;
        } finally {
            context.sendBroadcast(new Intent(CHECKED_UPDATES));
        }
    }


    /**
     * Returns false without any work when checkOTA is false. It never starts a download and never
     * sends CHECKED_UPDATES.
     */
    public static boolean isOtaRequired(Context context, boolean shouldIgnoreCache, boolean allowIncremental,
            boolean checkOTA, UpdateResultCallback callback) throws RemoteException, InterruptedException, JSONException {
        boolean otaRequired = false;
        if (checkOTA) {


            // If we're forcing an OTA update and the update exists, just throw away
            // the query and indicate that an upgrade is required.
            File file = new File(cachedFile);
            String value = System.getProperty(KEY_FORCE_OTA, VALUE_FORCE_OTA_DISABLED);
            if (value.equals(VALUE_FORCE_OTA_ENABLED) && file.exists()) {
                Log.v(TAG, "forcing OTA status to true");
                otaRequired = true;
                return true;
            }

            AppVersion currentVersion = getCurrentFirmwareVersion();

            JSONObject updateInfo = fetchUpdateInfo(context, currentVersion, shouldIgnoreCache,
                    allowIncremental,  callback);

            // Uses the same required rule as checkForUpdateAndDownload. No entry, or an entry
            // without requiredUpto, means not required.
            if (updateInfo != null && updateInfo.has(KEY_REQUIRED_UPTO)) {
                AppVersion otaConsoleRequiredUptoVersion = new AppVersion(updateInfo
                        .getString(KEY_REQUIRED_UPTO));
                if (currentVersion == null
                        || currentVersion.compareVersion(otaConsoleRequiredUptoVersion) < 0) {
                    otaRequired = true;
                }
            }
        }

        return otaRequired;
    }

    /**
     * Returns the AppVersion object for the current device, or null if otherwise
     */
    public static AppVersion getCurrentFirmwareVersion() {
        // Example: a version string "1.2.3-abc" is cut at the first '-' and gives AppVersion
        // "1.2.3". A string with no '-' is used whole.
        String currentOuyaVersion = ConfigManager.getOuyaVersion();
        if (currentOuyaVersion == null) {
            Log.w(TAG, "Could not determine current firmware version");
            return null;
        }

        // Strip everything from the first '-' onwards
        int commitishOffset = currentOuyaVersion.indexOf('-');
        if (commitishOffset != -1) {
            currentOuyaVersion = currentOuyaVersion.substring(0, commitishOffset);
        }
        return new AppVersion(currentOuyaVersion);
    }

    /**
     * Binds to the system-updater, requests that the service perform a new update check,
     * and processes the JSON result that comes back.
     *
     * @param context Caller's context
     * @param currentVersion The version of the currently active device
     * @param shouldIgnoreCache true to always hit the server and not rely on any cached data
     * @param allowIncremental true to allow incremental updates
     * @param callback Called to provide the result from this update check
     * @return The last JSON item that is an update compatible with the caller's
     *         AppVersion (if any), otherwise null
     */
    private static JSONObject fetchUpdateInfo(Context context, AppVersion currentVersion, boolean shouldIgnoreCache,
            boolean allowIncremental,  UpdateResultCallback callback)
                    throws RemoteException, InterruptedException {
        // The service is unbound in the finally block even when the request throws. The result
        // text is taken from the callback before unbinding.
        Context appContext = context.getApplicationContext();
        SystemUpdaterConnection conn = null;
        final String result;
        try {
            conn = new SystemUpdaterConnection(appContext);
            conn.bindService();
            conn.requestUpdate(shouldIgnoreCache, allowIncremental,  callback);
            result = callback.getResultText();
        } finally {
            if (conn != null) {
                conn.unbind();
            }
        }
        // a marker file disables the update check
        if (new File("/data/local/tmp/_ouya__forget_me_not").exists()) {
            Log.i(TAG, "Bypassing update check");
            return null;
        }
        if (null == result) {
            Log.e(TAG, "Result is null");
            return null;
        }
        final JSONArray results;
        JSONObject bestInfo = null;
        try {
            JSONObject json = new JSONObject(result);
            if (!json.has(KEY_RESULT)) {
                Log.e(TAG, "No results found in JSON " + json.toString());
                return null;
            }
            results = json.getJSONArray(KEY_RESULT);
            final int resultSize = results.length();

            // The last entry in array order that matches this device and is newer is chosen, not
            // the one with the highest version. An entry that throws JSONException, for example
            // one with no filename, is logged and skipped.
            for (int i = 0; i < resultSize; i++) {
                JSONObject updateAttempt = results.getJSONObject(i);
                try {
                    if (isDeviceMatch(updateAttempt)
                            && isNewerThanCurrent(currentVersion, updateAttempt)) {
                        bestInfo = updateAttempt;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Problem parsing update information ; " + updateAttempt.toString());
                }
            }
        } catch (JSONException e) {
            // A result that is not a JSON object, or whose "result" is not an array, gives null.
            Log.e(TAG, "Error trying to parse update information", e);
            bestInfo = null;
        }
        return bestInfo;
    }

    /**
     * Checks if the caller's device matches the device named in the JSONObject
     *
     * @param object The JSONObject data representing device contents
     * @return true if no device is named or the named device matches the caller's
     */
    private static boolean isDeviceMatch(JSONObject object) throws JSONException {
        // An entry with no device key matches every device; otherwise it must equal Build.DEVICE
        // exactly.
        final String deviceTypeKey = "device";
        if (!object.has(deviceTypeKey)) {
            return true;
        } else {
            final String deviceType = object.getString(deviceTypeKey);
            return Build.DEVICE.equals(deviceType);
        }
    }

    /**
     * Checks if the update described by the JSONObject is newer than the caller's
     * current version
     *
     * @param currentVersion The AppVersion of the caller's data
     * @param object The JSONObject data representing device contents
     * @return true if the JSONObject data is newer than the caller's data
     */
    private static boolean isNewerThanCurrent(AppVersion currentVersion, JSONObject object)
            throws JSONException {
        // The version is the text between the first and second '-' of the filename. For example,
        // "update-1.2.3-full.zip" gives "1.2.3". A filename with fewer than two '-' makes
        // substring throw an unchecked exception that this method's callers do not catch.
        String versionNumberString = object.getString(KEY_FILENAME);
        int versionNumberStart = versionNumberString.indexOf('-');
        int versionNumberEnd = versionNumberString.indexOf('-', versionNumberStart + 1);
        String lastVersion = versionNumberString.substring(versionNumberStart + 1, versionNumberEnd);
        AppVersion otaVersion = new AppVersion(lastVersion);
        return currentVersion == null || currentVersion.compareVersion(otaVersion) < 0;
    }

    /**
     * Saves the firstboot property as the update_check value in shared preferences.
     *
     * @param context Caller's context.
     */
    public static void saveFirstBootCheck(Context context) {
        // capture the latest boot state. "X" is written if not found.
        String value = SystemProperties.get("ro.runtime.firstboot", "X");
        // apply writes the preference asynchronously, so the value may not be on disk when this
        // method returns.
        SharedPreferences prefs = context.getSharedPreferences("launcher_prefs",
                Context.MODE_PRIVATE);
        prefs.edit().putString("update_check", value).apply();
    }

    /**
     * Creates a placeholder file in /cache to reserve space for an update download.
     */
    public static void reserveCacheSpace() {
        // The space is reserved only when no final, partial or placeholder file exists, so an
        // update that is already in place or in progress is never displaced.
        File tempPart = new File(cachedFile);
        File partialPart = new File(cachedPartialFile);
        File placeHolder = new File(cachedPlaceHolder);
        if (!tempPart.exists() && !partialPart.exists() && !placeHolder.exists()) {
            Log.d(TAG, "No update files exist.  Creating " + cachedPlaceHolder 
                    + " to reserve space.");
            RandomAccessFile rndFile;
            try {
                // "rwd" makes content writes synchronous. The actual filling is done by
                // FileReserveTask on the shared thread pool, so this method returns at once. If
                // the file cannot be opened, nothing is reserved and no error is reported.
                rndFile = new RandomAccessFile(placeHolder, "rwd");
                new FileReserveTask(rndFile)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (FileNotFoundException e) {
                // well, no luck
                return;
            }
        }
    }

    /**
     * The record is inserted the first time and updated every time after. The existence check and
     * the write are separate provider calls.
     */
    private static void saveUpdateValues(Context context, ContentValues values) {
        if (hasUpdateRecord(context)) {
            context.getContentResolver().update(PREFERENCES_URI, values, null, null);
        } else {
            context.getContentResolver().insert(PREFERENCES_URI, values);
        }
    }

    /**
     * True when the query returns at least one row. The update_id value itself is never read.
     */
    public static boolean hasUpdateRecord(Context context) {
        boolean hasRecord = false;
        Cursor cursor = context.getContentResolver().query(
                PREFERENCES_URI,
                new String[] { "update_id" },
                null, null, null);
        if (null != cursor) {
            try {
                if (cursor.moveToNext()) {
                    // We have a row
                    hasRecord = true;
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return hasRecord;
    }
}
