/*
 * Drives the download of one app, or of a queue of apps one after another, as an AsyncTask.
 * doInBackground stops early when a system update dialog is showing or the download limit is hit;
 * otherwise it requests product details through AppDetailsCallback and polls detailsReceived until
 * that flag is set. checkAndDownload refuses versions already installed or in progress, picks
 * internal or external storage, and startDownloadTo checks free space before starting a
 * TimeUpdateRunnable thread. onPostExecute starts a new task on SERIAL_EXECUTOR for the next
 * queued item, sharing the same iterator, unless this one was cancelled.
 */
package tv.zalvetra.console.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.NoSpaceDialog;
import tv.zalvetra.console.launcher.SystemUpdateDialogs;
import tv.zalvetra.console.launcher.apps.AppVersionStore;
import tv.zalvetra.console.ui.OuyaAlertBuilder;
import tv.zalvetra.metrics.MetricsLogger;

/**
 * Downloads an .apk file from the api
 */
public class DownloadApkTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "DownloadApkTask";
    
    private final PurchaseServiceConnection apiClient;
    private final AppVersionStore packageDb;
    final Context context;
    
    /**
     * Iterator over the queued downloads still to start; it is handed on to each successor task,
     * and it stays null for a single-app task, which therefore never chains.
     */
    private Iterator<QueuedDownload> remaining;
    /**
     * The queue entry this task works on, or null for a single-app task; startDownloadTo shows the
     * no-space dialog only in the null case.
     */
    private QueuedDownload currentItem;
    private String referrer;
    /**
     * True once the storage target in toExternal has been decided; checkAndDownload starts the
     * download only when it is set.
     */
    private boolean externalSet = false;
    
    AppDescription app;
    /**
     * Must be set and positive before checkAndDownload runs, which throws otherwise.
     */
    Long fileSize;
    String version;
    /**
     * Boxed so that null can mean no storage target has been chosen yet; checkAndDownload then
     * picks one by free space.
     */
    private Boolean toExternal;
    /**
     * Set from another thread and polled by fetchDetails, hence volatile; the wait ends only when
     * it turns true or the thread is interrupted.
     */
    volatile boolean detailsReceived = false;
    /**
     * Once set, finishDownload starts no further queued item.
     */
    volatile boolean cancelled = false;
    private String source;
    private Runnable onFinished;
    /**
     * One listener shared by the download-limit check and the download start, relaying their
     * results to the main thread.
     */
    private final ResultCallback listener = new DownloadCallback(this);
    /**
     * When true, checkAndDownload replaces toExternal with the storage the installed package
     * currently lives on.
     */
    private boolean preferExternal = false;
    /**
     * Starts as SUCCESS and is overwritten by whichever error path is taken.
     */
    DownloadResult result = DownloadResult.SUCCESS;

    public DownloadApkTask(Collection<QueuedDownload> selectedItems, Context context,
            String source, String referrer) {
        if(context == null) {
            throw new IllegalArgumentException("The parameter 'context' cannot be null");
        }
        // An empty collection is rejected here, before next() would throw NoSuchElementException.
        int size = selectedItems.size();
        if(size < 1) {
            throw new InvalidParameterException("AppDescription collection must have at least one element in it.");
        }

        this.remaining = selectedItems.iterator();
        this.context = context;
        this.apiClient = PurchaseServiceConnection.getInstance(context);
        this.packageDb = new AppVersionStore(context);
        this.source = source;
        this.referrer = referrer;
        // Binds the first item at once, so the task already knows its app and storage target; the
        // rest stay in remaining for successor tasks.
        this.bindItem(remaining.next());
    }
    
    /**
     * Used for successor tasks of a queue: the iterator is already past the earlier items and must
     * still hold at least one.
     */
    public DownloadApkTask(Iterator<QueuedDownload> iterator, Context context, String source, String referrer) {
        if(context == null) {
            throw new IllegalArgumentException("The parameter 'context' cannot be null");
        }

        boolean hasOne = iterator.hasNext();
        if(!hasOne) {
            throw new InvalidParameterException("AppDescription iterator must have at last one more element left.");
        }

        this.remaining = iterator;
        this.apiClient = PurchaseServiceConnection.getInstance(context);
        this.packageDb = new AppVersionStore(context);
        this.context = context;
        this.source = source;
        this.referrer = referrer;
        this.bindItem(remaining.next());
    }

    /**
     * Create a new task to download a package
     * @param app The app to download
     * @param version The version of the given app to download
     * @param toExternal Whether to install to external storage. A value of NULL
     *                   means that we should determine this based on the amount
     *                   of space available.
     */
    DownloadApkTask(AppDescription app, String version,
            Context context, boolean preferExternal, Boolean toExternal,
            String source, Runnable onFinished, String referrer) {
        this.context = context;
        this.version = version;
        this.referrer = referrer;
        this.apiClient = PurchaseServiceConnection.getInstance(context);
        this.packageDb = new AppVersionStore(context);
        this.preferExternal = preferExternal;
        this.source = source;
        // A null toExternal leaves externalSet false and defers the choice to checkAndDownload;
        // remaining stays null, so this task never chains to another.
        if (toExternal != null) {
            this.toExternal = toExternal;
            this.externalSet = true;
        }
        this.onFinished = onFinished;
        this.setApp(app);
    }

    /**
     * Creates a Handler on the main looper for each call and posts the runnable, so it runs later
     * on the UI thread rather than right away.
     */
    void runOnMainThread(Runnable runnable) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }

    /**
     * Takes the storage target from the queue entry and marks it decided, so checkAndDownload uses
     * it as given whenever it is non-null.
     */
    private void bindItem(QueuedDownload next) {
        currentItem = next;
        toExternal = next.isOnExternal();
        externalSet = true;
        setApp(next.getApp());
    }

    /** Takes the app entry found in the fetched details, when there is one. */
    static void bindItem(DownloadApkTask task, AppDescription item) {
        if (item != null) {
            task.setApp(item);
        }
    }

    protected QueuedDownload getCurrentItem() {
        return currentItem;
    }

    public DownloadResult getResult() {
        return result;
    }
    
    void setApp(AppDescription theApp)
    {
        this.app = theApp;
    }
    
    /**
     * Order matters: an install or download already in progress ends the task quietly with
     * ERROR_ALREADY_INSTALLED before the size and version checks, which throw on bad data.
     */
    protected void checkAndDownload() {
        if (isInstalling(app.getPackageName(), context)
                || hasDownloadingVersion(app.getPackageName(), context)) {
            result = DownloadResult.ERROR_ALREADY_INSTALLED;
            return;
        }

        // Unboxes fileSize, so it must be set; a zero or negative size marks the details as
        // invalid.
        if (fileSize <= 0) {
            result = DownloadResult.ERROR_INVALID_DATA;
            throw new RuntimeException(
                    "Failed to get file size before starting download!");
        }

        if (version == null) {
            result = DownloadResult.ERROR_INVALID_DATA;
            throw new RuntimeException("Version to download is not filled in");
        }

        // Runs only after version is known to be non-null, since the lookup compares against that
        // exact version.
        if (AppVersionStore.isVersionInstalled(app.getPackageName(), version, context)) {
            result = DownloadResult.ERROR_ALREADY_INSTALLED;
            return;
        }

        if (preferExternal) {
            // Overrides any earlier choice, so the download goes to the storage the installed
            // package is on; if this yields null, the free-space choice below still runs.
            toExternal = OuyaGameChecker.isOnExternalStorage(context, app.getPackageName());
            externalSet = true;
        }

        // If we don't know where to put the file yet, try to fit it in
        // internal, then external storage
        if (toExternal == null) {
            // if we can fit it in internal, put it there
            boolean tooBig = true;

            // Example: an app with room only on external storage gets toExternal true; with room
            // in neither place it falls through to false.
            if (SharedAppsUtils.hasSpaceFor(context, fileSize, false)) {
                toExternal = false;
                tooBig = false;

            } else if (StorageUtils.isExternalStorageAvailable()) {
                if (SharedAppsUtils.hasSpaceFor(context, fileSize, true)) {
                    // otherwise, put it on external storage
                    toExternal = true;
                    tooBig = false;
                }
            }

            if (tooBig) {
                // if it fits nowhere, pick internal storage anyway
                // so that the out-of-space error gets reported
                toExternal = false;
            }
            // Marked decided whichever branch was taken, so the download is attempted from here
            // on.
            externalSet = true;
        }

        if (externalSet) {
            // we've decided where to put it, let's try to start the download
            this.startDownloadTo(toExternal);
        }
    }

    /**
     * Marks the task cancelled first, which stops finishDownload from chaining, then drops the
     * download info and, when the app has no installed package, every stored record for it.
     */
    final void cancelDownload() {
         this.cancelled = true;
         
         packageDb.removeDownloadInfo(app.getPackageName());
         
         MetricsLogger.logMetric(context, "app_download_canceled",
                 "package", app.getPackageName());
         
         if(app.getInstalledPackage(context) == null) {
             Log.d(TAG, "Destroying package");
             String downloadId = app.getPackageName();
             packageDb.removeAllInformation(downloadId);
         }
    }

    /**
     * Reads installing_version from the package's row in the shared version table; only the first
     * row counts, and a missing row or null cursor reads as not installing. With the API session
     * disabled the answer is false without any query.
     */
    private static boolean isInstalling(String pkg, Context context) {
        if (!ApiSession.getInstance().isEnabled()) {
            return false;
        }
        
        boolean result = false;

        final String[] columns = { "installing_version" };
        final Cursor cursor = context.getContentResolver().query(
                SharedAppsUtils.getVersionUri(pkg),
                columns,
                null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    String version = cursor.getString(0);
                    result = version != null;
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Same lookup for downloading_version, but without the API session check; returns null when
     * there is no row or the value is null.
     */
    private static String getDownloadingVersion(String pkg, Context context) {

        String result = null;

        final String[] columns = { "downloading_version" };
        final Cursor cursor = context.getContentResolver().query(
                SharedAppsUtils.getVersionUri(pkg),
                columns,
                null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    String version = cursor.getString(0);
                    result = version;
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    private static boolean hasDownloadingVersion(String pkg, Context context) {
        return (getDownloadingVersion(pkg, context) != null);
    }

    /**
     * Stores the final target, then checks space again for that exact target; lack of room sets
     * ERROR_OUT_OF_SPACE, and the dialog is shown only for single-app tasks.
     */
    private void startDownloadTo(boolean TOA) {
        this.toExternal = TOA;
        // Now that we know where we are putting it, we need to ensure
        // that there is enough room

        if (!SharedAppsUtils.hasSpaceFor(context, fileSize, toExternal)) {
            result = DownloadResult.ERROR_OUT_OF_SPACE;
            if(currentItem == null) {
                NoSpaceDialog.show3(context);
            }
        } else {
            // Reached only when there is room; an external target gets a warning toast before the
            // background thread starts.
            if (toExternal) {
                // We need to warn the user that we will be using external
                // storage.
                ToastUtils.showToast(
                        context,
                        String.format(
                                context.getString(R.string.external_storage_warning),
                                context.getString(R.string.action_download)));
            }
            
            // Continue the download on a background thread
            Thread eventThread = new Thread(new TimeUpdateRunnable(this));
            eventThread.start();
        }
    }
    
    /**
     * Logs the invocation source, writes the app record, then hands off to
     * AppsUtils.startAppDownload on the calling thread, passing purchasedTime through unchanged.
     */
    void startDownload(long purchasedTime) {        
        Log.i(TAG, "Starting download of " + version + " toExternal=" + toExternal);

        MetricsLogger.logMetric(context, "download_invocation_source",
                "package", app.getPackageName(),
                "download_invocation_source", source);
        updateAppRecord();
             
        AppsUtils.startAppDownload(context, app.getPackageName(), version, fileSize,
                app.getDownloadDetails(), toExternal, purchasedTime, listener,
                referrer);
    }

    /**
     * Writes the display fields and sets is_updating_record to 1, updating the row when
     * AppVersionStore already has one for the package and inserting otherwise; the main image
     * falls back to the plain image URL when missing.
     */
    private void updateAppRecord() {

        final ContentValues values = new ContentValues();
        values.put("package_name", app.getPackageName());
        values.put("name", app.getName());

        String mainImage = app.getMainImageUrl();
        if (mainImage == null) {
            mainImage = app.getImageUrl();
        }
        values.put("main_image_url", mainImage);

        values.put("rating_avg", app.getRatingAverage());
        values.put("rating_count", app.getRatingCount());
        values.put("premium", app.isPremium());

        values.put("is_updating_record", 1);

        final Uri uri = SharedAppsUtils.getVersionUri(app.getPackageName());
        if (AppVersionStore.hasRecord(app.getPackageName(), context)) {
            context.getContentResolver().update(uri, values, null, null);
        } else {
            context.getContentResolver().insert(uri, values);
        }
    }

    /**
     * Returns app.getVersion(), or the package name when that is null; fetchDetails uses it as the
     * product id when no version was given.
     */
    String getDisplayName() {
        String name = app.getVersion();
        if (name == null) {
            name = app.getPackageName();
        }

        return name;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return fetchDetails(params);
    }

    /**
     * Runs on the background thread; each early exit sets cancelled, so onPostExecute will not
     * start the next queued item.
     */
    protected Void fetchDetails(Void... params) {

        if (SystemUpdateDialogs.isDialogShown()) {
            Log.w(TAG, "Cancelling download task due to pending system update.");
            cancelled = true;
            result = DownloadResult.ERROR_SYSTEM_UPDATE;
        } else if (AppsUtils.checkDownloadLimit(context, listener)) {
            cancelled = true;
            result = DownloadResult.ERROR_MAX_QUEUED;
        } else {
            // Example: a task built from a queue entry has no version set, so the id comes from
            // getDisplayName.
            final String productId = version != null ? version : getDisplayName();
            apiClient.fetchProduct(productId, new AppDetailsCallback(DownloadApkTask.this));

            // Wait until the details callback has answered
            try {
                // Polls in 1 ms sleeps for AppDetailsCallback to set detailsReceived; no timeout
                // applies, so the thread waits until the callback answers or the thread is
                // interrupted.
                while(!detailsReceived) {
                    Thread.sleep(1);
                }
            } catch (InterruptedException e) {
                Log.w(TAG, "Interrupted while waiting for AppDetails response.");
                cancelled = true;
                result = DownloadResult.ERROR_CANCELLED;
            }

            Log.d(TAG, "onBackgroundDone");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        finishDownload(result);
    }

    /**
     * Chains the next queued download on SERIAL_EXECUTOR with the shared iterator, so items run
     * one after another, then runs onFinished, which only the single-app constructor sets.
     */
    protected void finishDownload(Void result) {
        super.onPostExecute(result);

        Log.d(TAG, "onPostExecute");
        if(!cancelled && remaining != null && remaining.hasNext()) {
            // Goes through createNext so a subclass can supply its own successor.
            createNext(remaining, context, "DownloadApkTask.onPostExecute", referrer).executeOnExecutor(SERIAL_EXECUTOR);
        }

        if (onFinished != null) {
            onFinished.run();
        }
    }

    protected DownloadApkTask createNext(Iterator<QueuedDownload> iterator, Context context, String source, String referrer) {
        return new DownloadApkTask(iterator, context, source, referrer);
    }

    /**
     * Returns true when a separate installer is present or the unknown-sources setting is above 0;
     * otherwise shows a dialog and returns false, with onCancel wired to the positive button, the
     * negative button and dialog cancel alike.
     */
    private static boolean checkUnknownSources(Context context, Runnable onCancel) {
        if (AppsUtils.isInstallerInstalled(context)) {
            return true;
        }
        // Make sure "install from unknown sources" is checked before downloading
        int unknownSources = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
        if (unknownSources <= 0) {
            new OuyaAlertBuilder(context)
                    .setTitle(R.string.download)
                    .setMessage(R.string.enable_unknown_sources_message)
                    .setPositiveButton(R.string.security_settings_allcaps,
                            new SecuritySettingsClickListener(onCancel, context))
                    .setNegativeButton(R.string.cancel_allcaps, new RunnableClickListener(onCancel))
                    .setOnCancelListener(new RunnableCancelListener(onCancel))
                    .create().show();
            return false;
        }
        return true;
    }

    /**
     * Example: installed "1.0" and requested "1.1" gives true; nothing installed, a null requested
     * version or the same version gives false.
     */
    static boolean hasVersionMismatch(AppVersionStore pdb, String packageName, String versionId) {

        // before we start the download, make sure we don't already have the
        // same version
        String installedVersion = pdb.getInstalledVersion(packageName);
        return (installedVersion != null && versionId != null && !versionId
                .equals(installedVersion));
    }

    static void startDownload(AppDescription app, String version,
            Context context, boolean preferExternal, StorageLocation stored,
            String source, Runnable onFinished, String referrer) {

        // This path builds the task without checking for the same installed version here;
        // checkAndDownload does its own version check.
        if (preferExternal) {
            Boolean onExternal = OuyaGameChecker.isOnExternalStorage(context,
                    app.getPackageName());
            final DownloadApkTask task = new DownloadApkTask(
                    app, version, context, true, onExternal,
                    source, onFinished, referrer);
            task.executeOnExecutor(SERIAL_EXECUTOR);

        } else {

            // before we start the download, make sure we don't already have the
            // same version
            if (!AppVersionStore.isVersionInstalled(
                            app.getPackageName(),
                            version, context)) {
                final DownloadApkTask task = new DownloadApkTask(
                        app, version, context, false, stored == StorageLocation.EXTERNAL_STORAGE,
                        source, onFinished, referrer);
                task.executeOnExecutor(SERIAL_EXECUTOR);
            }
        }
    }

    public static void downloadAll(String urlPrefix, List<AppDescription> installed, 
            final Context context, final Runnable onFinish, final String source, final String referrer) {
        // Nothing is downloaded when unknown sources is off; the dialog is shown instead.
        if (checkUnknownSources(context, onFinish)) {
            AppVersionStore pdb = new AppVersionStore(context);

            boolean allInstalled = true;
            boolean allMismatch = true;
            // Apps with a version mismatch are started right away, while the user
            // chooses the download location for the rest
            for (AppDescription app : installed) {
                // Both flags start true and can only be cleared, so an empty list counts as all
                // installed and only logs.
                allInstalled &= AppVersionStore.isVersionInstalled(app.getPackageName(), app.getVersion(), context);
                allMismatch &= hasVersionMismatch(pdb, app.getPackageName(), app.getVersion());
            }

            if (allInstalled) {
                MiscUtil.logDebug(TAG, "All apps are already installed");
            } else {
                if (allMismatch) {
                    for (AppDescription app : installed) {
                        startDownload(app, app.getVersion(), context, true, StorageLocation.INVALID_STORAGE,
                                source, onFinish, referrer);
                    }
                }
                // The location chooser runs in every case that is not all installed, including
                // right after the mismatched apps were started above.
                ResultCallback cb = new AppListInstallCallback(installed, pdb, context, source, onFinish, referrer);
                
                StorageUtils.chooseDownloadLocation(context, urlPrefix, cb);
            }
        }
    }

    /**
     * Same as the full overload with a null referrer.
     */
    public static void downloadApp(AppDescription app,
            String version, Activity activity,
            boolean preferExternal, Runnable onFinishTask, String source) {
        downloadApp(app, version, activity, preferExternal, onFinishTask, source, null);
    }

    /**
     * Same gate as downloadAll; without preferExternal, a requested version that is already
     * installed is skipped silently, and otherwise the user picks a location before
     * DownloadStartCallback receives the choice.
     */
    public static void downloadApp(AppDescription app,
            String version, Activity activity,
            boolean preferExternal, Runnable onFinishTask, String source, String referrer) {
        if (checkUnknownSources(activity, onFinishTask)) {
            if (preferExternal) {
                Boolean onExternal = OuyaGameChecker.isOnExternalStorage(activity, app.getPackageName());
                final DownloadApkTask task = new DownloadApkTask(
                        app, version, activity, true, onExternal, source, onFinishTask, referrer);
                task.executeOnExecutor(SERIAL_EXECUTOR);

            } else {

                // before we start the download, make sure we don't already
                // have the same version
                if (!AppVersionStore.isVersionInstalled(
                                app.getPackageName(),
                                version, activity)) {
                    StorageUtils.chooseDownloadLocation(activity, app.getName(),
                            new DownloadStartCallback(app, version, activity, preferExternal, source, onFinishTask, referrer));
                }
            }
        }
    }

}
