/*
 * Models one app as a store tile: it tracks whether the app is installed here or elsewhere and how
 * its download or update is going, and maps controller buttons to buy, download, prioritize,
 * update or launch actions. Attaching starts a poll in which the PollForUpdates runnable runs a
 * PollForUpdatesAsync task. That task checks for a launch intent and queries the package's version
 * row off the UI thread, then copies the columns into fields on the UI thread and picks an
 * AppStatus. notifyUpdateStatus caches that status, and getUpdateStatus, the legend and the U
 * button all read it. While a download is active the poll reposts itself every second, and a
 * ContentObserver plus a status-changed receiver restart polling when the package's data changes.
 * Static helpers load and copy the app's icon from the installed package.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import tv.zalvetra.common.provider.bundle.BundleContract;
import tv.zalvetra.download.DownloadManager2;
import tv.zalvetra.console.R;
import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.ProductType;
import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.LauncherApplication;
import tv.zalvetra.console.launcher.SystemUpdateDialogs;
import tv.zalvetra.console.launcher.apps.AppVersionStore;
import tv.zalvetra.console.launcher.store.AppDetailsIntent;
import tv.zalvetra.console.launcher.store.CacheTicklerService;
import tv.zalvetra.console.launcher.store.BuryManager;
import tv.zalvetra.console.launcher.store.adapter.PurchasableTileInfo.AppStatusListener.AppStatus;
import tv.zalvetra.console.launcher.store.adapter.PurchasableTileInfo.StatusChangedReceiver;
import tv.zalvetra.console.ui.ControllerButtonLegend;
import tv.zalvetra.console.util.AppsUtils;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.util.ConnectivityPollService;
import tv.zalvetra.console.util.CurrencyFormat;
import tv.zalvetra.console.util.DownloadApkTask;
import tv.zalvetra.console.util.DownloadUtils;
import tv.zalvetra.console.util.MiscUtil;
import tv.zalvetra.console.util.SharedAppsUtils;
import tv.zalvetra.console.util.StorageUtils;

public class AppTileInfo extends PurchasableTileInfo {
    private static final String TAG = "AppTileInfo";

    /**
     * The column order fixes the indexes that the static getXFromCursor helpers read, from 0 for
     * installed_version to 11 for is_updating_record, so reordering or inserting a column here
     * shifts every helper below.
     */
    private static final String[] UPDATE_INFO_COLUMNS = new String[] {
        "installed_version",
        "latest_version",
        "download_id",
        "download_status",
        "downloading_version",
        "latest_version_content_rating",
        "installing_version",
        "installation_volume",
        "rating_avg",
        "rating_count",
        "rating_user",
        "is_updating_record"
    };

    /**
     * Non-null only while checking is active: startCheckingForUpdates creates it and
     * stopCheckingForUpdates nulls it. handleDownloading reposts only while it is non-null, so
     * stopping also ends the one-second repost loop.
     */
    PollForUpdates mCheckUpdateInformation;
    /**
     * Written on the UI thread by refreshUpdateInformationFromCursor; startDownload uses it as the
     * version to fetch when mShowLatest is set.
     */
    String mLatestVersion;
    String mDownloadID;
    int mDownloadStatus;
    /**
     * Stays null until the first notifyUpdateStatus call; onPreExecute relies on that null to
     * publish an initial state on the very first poll.
     */
    AppStatus mMostRecentAppStatus = null;
    /**
     * Set in doInBackground from whether the package currently has a launch intent, and false
     * until the first poll finishes.
     */
    boolean mIsAvailable = false;
    /**
     * Tri-state cache: null means not yet computed. isAppInstalledElsewhere fills it lazily, and
     * each cursor refresh resets it to null because the installation volume may have changed.
     */
    Boolean mIsAppInstalledElsewhere = null;
    /**
     * Volume id read from the version row; handleNoUpdateAvailable treats any value longer than
     * one character as an external install.
     */
    String mInstallationVolume = null;
    /**
     * These three mirror the last values passed to notifyUpdateStatus; a queue order of -1 means
     * the download is not in the queue.
     */
    private int mDownloadProgress;
    private int mDownloadQueueOrder;
    private int mDownloadQueueSize;

    private DownloadManager2 mDownloadManager = null;
    private String mFormattedPrice = null;

    /**
     * Looked up lazily only while a session is logged in; logging out drops the cached reference,
     * so callers get null and skip queue operations.
     */
    DownloadManager2 getDownloadManager() {
        if (ApiSession.getInstance().isLoggedIn()) {
            if (mDownloadManager == null) {
                mDownloadManager = (DownloadManager2) mContext.getSystemService("ouya_app_download_manager");
            }
        } else {
            mDownloadManager = null;
        }

        return mDownloadManager;
    }

    private final StatusChangedReceiver mStatusChangedReceiver = new StatusChangedReceiver() {

        // Receivers are registered per package, so a non-null name that differs from this tile's
        // package breaks that precondition and throws; null is accepted. Either way polling
        // restarts from scratch.
        @Override
        public void onReceive(String packageName) {
            MiscUtil.logDebug(TAG, "(" + mDescription.getPackageName() + ") Status change: " + packageName);
            if ((packageName != null) && (!mDescription.getPackageName().equals(packageName))) {
                throw(new RuntimeException("This should have been checked already!"));
            }
            stopCheckingForUpdates();
            startCheckingForUpdates();
        }
    };

    private Integer mRank;
    boolean mHasUserRating;
    private DataObserver mObserver;

    /**
     * Restores state written by getStateBundle: "rank" is optional, so mRank stays null when it is
     * absent, and "hasRating" falls back to false.
     */
    public AppTileInfo(Bundle bundle, Context context) {
        super(bundle, context);
        if (mDescription.isPaid() && mDescription.getPrimaryProduct() == null) {
            Log.w(TAG, mDescription.getPackageName() + " doesn't have a primary product");
        }
        // Availability is unknown until the first poll runs doInBackground.
        mIsAvailable = false;

        if (bundle.containsKey("rank")) {
            mRank = bundle.getInt("rank");
        }

        mHasUserRating = bundle.getBoolean("hasRating");

        mObserver = new DataObserver(this);
    }

    /**
     * Passes description.isPaid() as the superclass's last argument, and leaves rank and
     * user-rating state at their defaults.
     */
    public AppTileInfo(AppDescription description, Context context, Handler handler) {
        super(description, context, handler, description.isPaid());
        mIsAvailable = false;

        if (mDescription.isPaid() && mDescription.getPrimaryProduct() == null) {
            Log.w(TAG, mDescription.getPackageName() + " doesn't have a primary product");
        }

        mObserver = new DataObserver(this);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this constructor must run on a thread
     * that has one, such as the UI thread.
     */
    public AppTileInfo(AppDescription description, Context context) {
        this(description, context, new Handler());
    }

    @Override
    public Bundle getStateBundle(ClassLoader loader) {
        // Rank is written only when set, so a restored tile keeps a null rank instead of 0.
        Bundle bundle = super.getStateBundle(loader);
        if (mRank != null) {
            bundle.putInt("rank", mRank);
        }
        bundle.putBoolean("hasRating", mHasUserRating);
        return bundle;
    }

    /**
     * Determine whether the given keyevent will launch an activity.
     */
    public boolean wouldLaunchActivity(KeyEvent event) {
        boolean result = false;
        // Only key-up events count. A always launches. X launches only off the details page when
        // the app is available and reported as installed; for example, X during UPDATE_AVAILABLE
        // returns false because X would start a download instead.
        final int action = event.getAction();
        if (action == KeyEvent.ACTION_UP) {
            final int keycode = event.getKeyCode();
            switch (keycode) {
                case KeyEvent.KEYCODE_BUTTON_A:
                    result = true;
                    break;
                case KeyEvent.KEYCODE_BUTTON_X:
                    // only launches when the installed app would be started
                    result = !"details_page".equals(mDescription.getPageId()) &&
                            isAvailable() && (getUpdateStatus() == AppStatus.APP_INSTALLED_LOCAL || getUpdateStatus() == AppStatus.APP_INSTALLED_EXTERNAL);
                    break;
            }
        }
        return result;
    }

    /**
     * Handle the 'u' (button) press. If the app is already on the system, then that means starting an update.
     * If the app is not on the system, but was purchased by the user, then this means downloading it.
     */
    @Override
    public void processUButton() {
        // Kiosk mode and the details page ignore this button entirely.
        if (ConfigManager.isKioskMode() || "details_page".equals(mDescription.getPageId())) {
            return;
        }

        final boolean purchased = CacheTicklerService.hasPremiumPurchase(mDescription.getPackageName());

        // An app that is not available here but is installed elsewhere matches neither branch, so
        // the press does nothing.
        if (!isAvailable() && !isAppInstalledElsewhere()) {
            // App not installed, should either be purchased or downloaded.
            if (getUpdateStatus() != AppStatus.UPDATE_DOWNLOADING) {
                // A free app, or a paid one already bought, downloads; anything else goes to
                // purchase.
                if (!mDescription.isPaid() || purchased) {
                    startDownload();
                } else {
                    requestPurchase();
                }
            } else if (getDownloadQueueOrder() != -1 && ApiSession.getInstance().isLoggedIn()) {
                // Reached while a download is in progress; it prioritizes only if the app has a
                // queue position other than -1 and a session exists, since the download manager is
                // null when logged out.
                prioritizeDownload();
            }
        } else if (isAvailable()) {
            // App installed, should either be updated or launched.
            final AppStatus status = getUpdateStatus();
            // The purchase check comes before the update check, so a paid, unbought app with
            // UPDATE_AVAILABLE asks for purchase rather than updating.
            if (mDescription.isPaid() && !purchased) {
                requestPurchase();
            } else if (status == AppStatus.UPDATE_AVAILABLE) {
                startDownload();
            } else if (status == AppStatus.UPDATE_DOWNLOADING) {
                if (ApiSession.getInstance().isLoggedIn()) {
                    prioritizeDownload();
                }
            } else if (status == AppStatus.APP_INSTALLED_LOCAL || status == AppStatus.APP_INSTALLED_EXTERNAL) {
                launchApp();
            }
        }
    }

    @Override
    public void doMainAction() {
        // In kiosk mode the main action runs the app directly; otherwise it opens the details
        // page.
        if (ConfigManager.isKioskMode()) {
            launchApp();
        } else {
            showDetails();
        }
    }

    /**
     * Uses the buy-now helper only when one is set and a primary product exists; otherwise it
     * opens the details activity, tagged with this class as the source.
     */
    private void requestPurchase() {
        if (mBuyNowHelper != null && mDescription.getPrimaryProduct() != null) {
            mBuyNowHelper.onBuyNowResponse("AppTileInfo");
        } else {
            mContext.startActivity(new AppDetailsIntent(mDescription.getPackageName(), "AppTileInfo", mShowLatest));
        }
    }

    /**
     * Tell the download manager that the user wants this app downloaded first.
     */
    private void prioritizeDownload() {
        // Reads download_id from the package's version row and moves that download to the front;
        // with no row or no download manager nothing happens, and the cursor is closed in finally.
        if (getDownloadManager() != null) {
            final String[] ID_PROJECTION = new String[] {
                    "download_id"
            };

            final Cursor cursor = mContext.getContentResolver().query(SharedAppsUtils.getVersionUri(mDescription.getPackageName()), ID_PROJECTION, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        final int downloadID = cursor.getInt(0);
                        getDownloadManager().moveToFront(downloadID);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public void updateControllerButtonLegend(ControllerButtonLegend legend) {
        if (ConfigManager.isKioskMode()) {
            legend.setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A);
            legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_A, R.string.play);
            return;
        }

        super.updateControllerButtonLegend(legend);

        legend.showButton(KeyEvent.KEYCODE_BUTTON_X);

        final boolean purchased = CacheTicklerService.hasPremiumPurchase(mDescription.getPackageName());
        if ("details_page".equals(mDescription.getPageId())) {
            legend.hideButtons(KeyEvent.KEYCODE_BUTTON_X);
        } else if (!isAvailable()) {
            // App not installed, should either be purchased or downloaded.
            if (getUpdateStatus() == AppStatus.UPDATE_DOWNLOADING) {
                if (ApiSession.getInstance().isLoggedIn()) {
                    legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_X, R.string.prioritize_download);
                } else {
                    legend.hideButtons(KeyEvent.KEYCODE_BUTTON_X);
                }
            } else if (mDescription.isPaid() && mDescription.getPrimaryProduct() != null &&
                    !purchased) {
                // Subscriptions get a subscribe label, and every other product type gets buy now.
                if (mDescription.getPrimaryProduct().getType() == ProductType.SUBSCRIPTION) {
                    legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_X, R.string.subscribe_allcaps);
                } else {
                    legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_X, R.string.buy_now_allcaps);
                }
            } else {
                legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_X, R.string.free_download_allcaps);
            }
        } else {
            // App installed, should either be updated or launched.
            if (getUpdateStatus() == AppStatus.UPDATE_DOWNLOADING) {
                legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_X, R.string.prioritize_download);
            } else if (mDescription.isPaid() && mDescription.getPrimaryProduct() != null &&
                    !purchased) {
                if (mDescription.getPrimaryProduct().getType() == ProductType.SUBSCRIPTION) {
                    legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_X, R.string.subscribe_allcaps);
                } else {
                    legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_X, R.string.buy_now_allcaps);
                }
            } else if (getUpdateStatus() == AppStatus.UPDATE_AVAILABLE) {
                legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_X, R.string.update_allcaps);
            } else {
                legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_X, R.string.launch_allcaps);
            }
        }
        // The bury button shows only when BuryManager is not enabled and the tile allows burying;
        // its label flips between bury and unbury according to isBuried.
        if (!BuryManager.isEnabled() && isBuryAllowed()) {
            legend.showButton(KeyEvent.KEYCODE_BUTTON_THUMBR);
            if (isBuried()) {
                legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_THUMBR, R.string.unbury_allcaps);
            } else {
                legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_THUMBR, R.string.bury_allcaps);
            }
        } else {
            legend.hideButtons(KeyEvent.KEYCODE_BUTTON_THUMBR);
        }
    }

    @Override
    public void setRank(Integer rank) {
        // A null rank is allowed and means unranked, which is also what getStateBundle skips
        // saving.
        mRank = rank;
    }

    @Override
    public Integer getRank() {
        return mRank;
    }

    @Override
    protected void doDetach() {
        stopCheckingForUpdates();
        mContext.getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    protected void doAttach() {
        startCheckingForUpdates();
        mContext.getContentResolver().registerContentObserver(mObserver.getUri(), true, mObserver);
    }

    @Override
    public void postUpdate() {
        // Re-sends the cached status and progress values, for example after onBuyNowData, so
        // listeners refresh without waiting for a new poll.
        notifyUpdateStatus(getUpdateStatus(), getDownloadProgress(), getDownloadQueueOrder(), getDownloadQueueSize());
    }

    @Override
    protected synchronized void notifyUpdateStatus(AppStatus status, int percentDownloaded, int downloadQueueOrder, int downloadQueueSize) {
        mMostRecentAppStatus = status;
        mDownloadProgress = percentDownloaded;
        mDownloadQueueOrder = downloadQueueOrder;
        mDownloadQueueSize = downloadQueueSize;

        super.notifyUpdateStatus(status, percentDownloaded, downloadQueueOrder, downloadQueueSize);
    }

    @Override
    public String getFormattedPrice() {
        // Computed on the first call and reused afterwards. Paid and unbought with a product gives
        // the formatted local price, wrapped in the subscription string for subscriptions; paid
        // and bought gives empty text; free gives the "free" string unless installed or on the
        // details page.
        if (mFormattedPrice == null) {
            boolean installed = isInstalled();

            String priceText = "";
            if (mDescription.isPaid()) {
                // show the price only if the app hasn't been purchased yet
                if (!CacheTicklerService.hasPremiumPurchase(mDescription.getPackageName())) {
                    final Product product = mDescription.getPrimaryProduct();
                    if (product != null) {
                        priceText = CurrencyFormat.format(mDescription.getPrimaryProduct().getCurrency(), mDescription.getPrimaryProduct().getLocalPrice());
                        if (product.getType() == ProductType.SUBSCRIPTION) {
                            priceText = mContext.getString(R.string.subscription_price, priceText);
                        }
                    } else {
                        Log.e(TAG, "error - missing Primary Product - unable to display price on tile");
                    }
                }
            } else {
                // free apps show "free" unless installed or on the details page
                if (!installed && !"details_page".equals(mDescription.getPageId())) {
                    priceText = mContext.getString(R.string.price_free);
                }
            }
            // The asterisk is added only to non-empty text: a free, uninstalled app with a
            // footnote shows "free" plus "*", while an installed free app shows nothing and no
            // asterisk.
            if (!priceText.isEmpty() && mDescription.hasFootnote()) {
                priceText += "*";
            }
            mFormattedPrice = priceText;
        }
        return mFormattedPrice;
    }

    protected boolean isInstalled() {
        // Counts the app as installed when it is launchable here or recorded on another volume.
        return isAvailable() || isInstalledElsewhere();
    }

    public void launchApp() {
        // Delegates to AppsUtils with this tile's description.
        AppsUtils.launchApp(mContext, getDescription());
    }

    public boolean startDownload() {
        // When offline it shows a toast, sets the status through setNoUpdatesAvailable and returns
        // false without downloading.
        if (!ConnectivityPollService.isConnected()) {
            Toast.makeText(mContext, mContext.getString(R.string.unable_to_resolve_host_user_facing), Toast.LENGTH_LONG).show();
            setNoUpdatesAvailable();
            return false;
        } else {
            LauncherApplication app = (LauncherApplication) mContext.getApplicationContext();
            // A pending system update dialog blocks the download; the dialog is shown again and
            // false is returned.
            if (SystemUpdateDialogs.isDialogShown()) {
                SystemUpdateDialogs.showUpdateDialog(app.getCurrentActivity(), "AppTileInfo.startDownload");
                return false;
            } else {
                // The app's current activity must be non-null here, since its class name builds
                // the source tag and it hosts the download.
                String from = app.getCurrentActivity().getClass().getSimpleName() + ".AppTileInfo";
                // Fetches mLatestVersion when mShowLatest is set and the description's version
                // otherwise, and passes whether the app is currently available here.
                DownloadApkTask.downloadApp(getDescription(), (mShowLatest) ? mLatestVersion : getDescription().getVersion(), app.getCurrentActivity(), isAvailable(), null, from);
                return true;
            }
        }
    }


    public static BitmapDrawable loadImageFromApk(AppTileInfo appTileInfo, Context context) {
        // Resolves the tile's package name and uses the name-based overload.
        return loadImageFromApk(appTileInfo.mDescription.getPackageName(), context);
    }

    public static BitmapDrawable copyBitmapDrawable(Context context, BitmapDrawable bitmapDrawable) {
        // Null passes through; otherwise the bitmap is copied with its own config and immutable,
        // so the result does not share pixels with the source drawable.
        return bitmapDrawable == null ? null : new BitmapDrawable(context.getResources(), bitmapDrawable.getBitmap().copy(bitmapDrawable.getBitmap().getConfig(), false));
    }

    /**
     * Load an application's "ouya_icon" drawable, falling back to the application icon.
     *
     * @param pkgName The package name of the application we're trying to get at
     * @param context The context the application is running in
     * @return a copy of the icon drawable, or null if the package is not installed
     */
    public static BitmapDrawable loadImageFromApk(String pkgName, Context context) {
        // Returns null when the package is not installed. It tries the custom icon drawable in the
        // app's own resources, then in the package holding the app's icon resource, and finally
        // falls back to the standard application icon; the result is always a copy.
        final PackageManager pm = context.getPackageManager();

        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e1) {
            //this happens when a package is in the database but not installed on the device
            Log.i(TAG, "Package '" + pkgName + "' not found on device. No icon loaded.");
            return null;
        }

        BitmapDrawable appImageDrawable = null;
        try {
            Resources resources = pm.getResourcesForApplication(pkgName);
            // Zero means no resource, matching what getIdentifier returns when a name is not
            // found.
            int ouya_icon_id = 0;

            //If there are no resources returned, we might get a NPE on getIdentifier.
            if (resources != null) {
                ouya_icon_id = resources.getIdentifier("ouya_icon", "drawable", pkgName);

                // The second lookup uses the package name owning appInfo.icon, which can differ
                // from pkgName when the icon comes from another package.
                if (ouya_icon_id == 0) {
                    // Look for the icon in the package that holds the app's icon resource.
                    // Note that this isn't recursive - it only allows indirection of 1.
                    appInfo = pm.getApplicationInfo(pkgName, 0);
                    if (appInfo != null && appInfo.icon != 0) {
                        ouya_icon_id = resources.getIdentifier("ouya_icon", "drawable", resources.getResourcePackageName(appInfo.icon));
                    }
                }
                if (ouya_icon_id != 0) {
                    appImageDrawable = (BitmapDrawable) resources.getDrawable(ouya_icon_id);
                }
            }
        } catch (PackageManager.NameNotFoundException e2) {
            Log.w(TAG, e2);
        }
        // Also covers resources being null or a lookup failing with NameNotFoundException.
        if (appImageDrawable == null) {
            try {
                appImageDrawable = (BitmapDrawable) pm.getApplicationIcon(pkgName);
            } catch (PackageManager.NameNotFoundException e3) {
                Log.w(TAG, e3);
            }
        }
        return copyBitmapDrawable(context, appImageDrawable);
    }

    /**
     * Runs one poll cycle: doInBackground reads availability and the version row off the UI
     * thread, and onPostExecute applies the row and picks a status on the UI thread. Each
     * PollForUpdates.run creates a fresh instance, so the version fields here start null each
     * cycle.
     */
    class PollForUpdatesAsync extends AsyncTask<Void, Void, Cursor> {
        private String mDownloadingVersion;
        private String mInstalledVersion;
        private String mInstallingVersion;
        /**
         * These defaults (0 percent, queue order -1, queue size 0) are reported unless the row
         * shows an active, non-updating download.
         */
        int percentDownloaded = 0;
        int downloadQueueOrder = -1;
        int downloadQueueSize = 0;
        private String mLatestContentRating;
        private boolean mIsAvailableChanged = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pre-emptively set to 'no update available' in order to hide the
            // update/download/etc progress bars on revalidation of tiles
            if (mMostRecentAppStatus == null) {
                handleNoUpdateAvailable();
            }
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            // A non-null launch intent is what marks the app as available on this device.
            final Intent launchIntent = mDescription.getLaunchIntent(mContext);
            boolean wasAvailable = mIsAvailable;
            mIsAvailable = launchIntent != null;
            // The change flag lets onPostExecute republish status when availability flips even
            // though nothing else changed.
            mIsAvailableChanged = (mIsAvailable != wasAvailable);
            final Context context = AppTileInfo.this.mContext;

            //Load data off the UI thread
            final Cursor cursor = getCursorForUpdateInformation(context);

            if (cursor != null) {
                String downloadId = getDownloadIDFromCursor(cursor);
                String downloadingVersion = getDownloadingVersionFromCursor(cursor);
                String installingVersion = getInstallingVersionFromCursor(cursor);
                // A row flagged as an updating record skips the progress and queue lookups, so
                // their defaults are kept.
                boolean updateRecord = (getIsUpdatingRecordFromCursor(cursor) == 1);
                if (!updateRecord) {
                    // A download counts as active when a downloading version and a download id are
                    // both present, or when an installing version exists.
                    if ((downloadingVersion != null && downloadId != null) || installingVersion != null) {
                        percentDownloaded = getPercentDownloaded(context, downloadId);
                        downloadQueueOrder = getDownloadQueuePosition();
                        downloadQueueSize = updateDownloadQueueSize();
                    }
                }
            }

            return cursor;
        }

        @Override
        protected void onCancelled(Cursor cursor) {
            super.onCancelled(cursor);
            if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            // No version row means there is no download or update state, only the install state.
            if (cursor == null) {
                handleNoUpdateAvailable();
            } else {
                //Remember old version before we load it in, so we can detect an upgrade
                String oldInstalledVersion = mInstalledVersion;
                // Every field is read from the cursor before it is closed, and the cursor is not
                // used afterwards.
                refreshUpdateInformationFromCursor(cursor);
                cursor.close();

                final boolean appWasUpgraded = (mInstalledVersion != null) && (!mInstalledVersion.equals(oldInstalledVersion));

                // Check order matters: an active download wins over an available update. For
                // example, installed "1.2" with latest "1.3" while connected gives
                // UPDATE_AVAILABLE, but the same row with downloading version "1.3" and a download
                // id gives UPDATE_DOWNLOADING.
                if ((mDownloadingVersion != null && mDownloadID != null) || mInstallingVersion != null) {
                    handleDownloading();
                } else if (isAvailable() && ConnectivityPollService.isConnected() && mLatestVersion != null && mInstalledVersion != null && !mLatestVersion.equals(mInstalledVersion)) {
                    handleUpdateAvailable(mContext);
                } else if (mInstalledVersion != null && mLatestVersion == null) {
                    handleNoUpdateAvailable();
                } else {
                    // Otherwise status is republished only in these cases, and the previous status
                    // is kept in all others.
                    if (appWasUpgraded || mIsAvailableChanged) {
                        handleNoUpdateAvailable();
                    }
                    // If we previously thought that this app was installed, but now we know
                    // that all traces of it have been removed, then we can force it to
                    // check whether it _really_ isn't here ;)
                    else if (mInstalledVersion == null) {
                        handleNoUpdateAvailable();
                    }
                }
            }

        }

        /**
         * Picks an install-state status, always with zero progress and queue -1. Available here
         * gives external when the volume id has more than one character and local otherwise;
         * installed elsewhere gives APP_INSTALLED_EXTERNAL_NOT_AVAILABLE; anything else gives
         * APP_NOT_INSTALLED.
         */
        private void handleNoUpdateAvailable() {
            final Context context = AppTileInfo.this.mContext;
            // If the version information has been cleared out, then the app we're
            // looking for is truly gone (or in slow loading mode and not ready for
            // cataloging yet).
            if (mIsAvailable) {
                if (mInstallationVolume != null && mInstallationVolume.length() > 1) {
                    //some evil person has installed this app on an external volume
                    notifyUpdateStatus(AppStatus.APP_INSTALLED_EXTERNAL, 0, -1, 0);
                } else {
                    notifyUpdateStatus(AppStatus.APP_INSTALLED_LOCAL, 0, -1, 0);
                }
            } else if (isAppInstalledElsewhere()) {
                notifyUpdateStatus(AppStatus.APP_INSTALLED_EXTERNAL_NOT_AVAILABLE, 0, -1, 0);
            } else {
                // Clear out any stale SD card information
                if (mInstalledVersion != null && StorageUtils.isExternalVolumeMounted(context, mInstallationVolume)) {
                    // Stored version info is removed only when the recorded volume is mounted, so
                    // the app is truly gone; when that volume is unmounted the record is kept.
                    Log.w(TAG, "Removing app version information for deleted app: "+ mDescription.getPackageName() +".  It was installed on: " + mInstallationVolume);
                    AppVersionStore store = new AppVersionStore(context);
                    store.removeAllInformation(mDescription.getPackageName());
                }
                notifyUpdateStatus(AppStatus.APP_NOT_INSTALLED, 0, -1, 0);
            }
        }

        private void handleDownloading() {
            // Publishes the progress gathered in doInBackground.
            notifyUpdateStatus(AppStatus.UPDATE_DOWNLOADING, percentDownloaded, downloadQueueOrder, downloadQueueSize);
            // Reposts the same runnable after 1000 ms, so progress refreshes every second; run()
            // cancels the previous task before starting the next.
            if (mCheckUpdateInformation != null) {
                // keep polling while the download is in progress
                mInfoPoll.postDelayed(mCheckUpdateInformation, 1000);
            }
        }

        private int getPercentDownloaded(Context context, String downloadID) {
            int percent = 0;
            // The download id must parse as a decimal long; a null id reports 0 percent.
            if (downloadID != null) {
                // still downloading
                percent = DownloadUtils.getProgressPercent(context, new long[] {Long.parseLong(downloadID)}, 1);
            }
            return percent;
        }

        private void handleUpdateAvailable(Context context) {
            // Status 1 is only logged; the result is still UPDATE_AVAILABLE.
            if (mDownloadStatus == 1) {
                Log.i(TAG, "Found already-downloaded app update.");
            }
            notifyUpdateStatus(AppStatus.UPDATE_AVAILABLE, 0, -1, 0);
        }

        private void refreshUpdateInformationFromCursor(Cursor cursor) {
            // Must run on the main thread, which onPostExecute guarantees; any other thread
            // throws.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                throw(new RuntimeException("Must run on UI thread"));
            }

            // loading in new version information
            mInstalledVersion = null;
            // Fields are cleared first so that no value from a previous row survives a column that
            // is missing from this one.
            mInstallingVersion = null;
            mDownloadingVersion = null;
            mLatestVersion = null;
            mDownloadID = null;
            mDownloadStatus = 0;
            mLatestContentRating = null;
            if (cursor != null) {
                mInstalledVersion = getInstalledVersionFromCursor(cursor);
                mLatestVersion = getLatestVersionFromCursor(cursor);
                mDownloadID = getDownloadIDFromCursor(cursor);
                mDownloadStatus = getDownloadStatusFromCursor(cursor);
                mDownloadingVersion = getDownloadingVersionFromCursor(cursor);
                mLatestContentRating = getLatestContentRatingFromCursor(cursor);
                mInstallingVersion = getInstallingVersionFromCursor(cursor);
                mInstallationVolume = getInstallationVolumeIDFromCursor(cursor);
                // Cleared so the next isAppInstalledElsewhere call recomputes against the volume
                // just read.
                mIsAppInstalledElsewhere = null;

                //Overwrite the static ratings with ones that are likely more up to date
                double rating = getRatingFromCursor(cursor);
                // The rating is overwritten only when positive, and the count only when larger: a
                // row count of 40 against a description count of 42 keeps 42.
                if (rating > 0) {
                    mDescription.setRating(rating);
                }
                int ratingCount = getRatingCountFromCursor(cursor);
                if (ratingCount > mDescription.getRatingCount()) {
                    mDescription.setRatingCount(ratingCount);
                }
                // Any positive user rating in the row marks the tile as rated by the user.
                mHasUserRating = (getUserRatingFromCursor(cursor) > 0);
            }
        }
    }

    /**
     * Wraps each poll cycle as a Runnable so the same object can be posted on mInfoPoll and
     * removed from it.
     */
    class PollForUpdates implements Runnable {
        PollForUpdatesAsync async;

        @Override
        public void run() {
            // Cancelling first removes any pending repost and stops the previous task, so at most
            // one task per tile is tracked.
            cancel();

            async = new PollForUpdatesAsync();
            // Runs on the thread pool executor rather than the default serial one, so one tile's
            // poll does not wait behind others.
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        public void cancel() {
            mInfoPoll.removeCallbacks(this);
            if (async != null) {
                // cancel(false) does not interrupt a running background step; the task's
                // onCancelled closes its cursor instead of onPostExecute using it.
                async.cancel(false);
                async = null;
            }
        }
    }

    @Override
    protected void startCheckingForUpdates() {
        stopCheckingForUpdates();
        if (mCheckUpdateInformation == null) {
            mCheckUpdateInformation = new PollForUpdates();
            mCheckUpdateInformation.run();
            addStatusChangedReceiver(mContext, mDescription.getPackageName(), mStatusChangedReceiver);
        }
    }

    @Override
    protected void stopCheckingForUpdates() {
        if (mCheckUpdateInformation != null) {
            mCheckUpdateInformation.cancel();
            mCheckUpdateInformation = null;
            removeStatusChangedReceiver(mDescription.getPackageName(), mStatusChangedReceiver);
        }
    }

    @Override
    public int getId() {
        // Derived from the package name hash, so the id is stable across tile instances of the
        // same package.
        return mDescription.getPackageName().hashCode();
    }

    /**
     * Returns a cursor already on its first row or null; the caller owns a non-null cursor and
     * must close it.
     */
    final Cursor getCursorForUpdateInformation(Context context) {
        final Uri uri = SharedAppsUtils.getVersionUri(mDescription.getPackageName());
        final Cursor cursor = context.getContentResolver().query(uri, UPDATE_INFO_COLUMNS, null, null, null);
        if (cursor != null) {
            if (!cursor.moveToNext()) {
                //this app was not found in our update application table -- close the cursor
                cursor.close();
                return null;
            } else {
                return cursor;
            }
        }
        return null;
    }

    static String getInstalledVersionFromCursor(Cursor cursor) {
        // Index 0 is installed_version in UPDATE_INFO_COLUMNS; each helper below reads the index
        // of its column there.
        return cursor.getString(0);
    }

    static String getLatestVersionFromCursor(Cursor cursor) {
        return cursor.getString(1);
    }

    static String getDownloadIDFromCursor(Cursor cursor) {
        return cursor.getString(2);
    }

    static int getDownloadStatusFromCursor(Cursor cursor) {
        return cursor.getInt(3);
    }

    static String getDownloadingVersionFromCursor(Cursor cursor) {
        return cursor.getString(4);
    }

    static String getLatestContentRatingFromCursor(Cursor cursor) {
        return cursor.getString(5);
    }

    static String getInstallingVersionFromCursor(Cursor cursor) {
        return cursor.getString(6);
    }

    static String getInstallationVolumeIDFromCursor(Cursor cursor){
        return cursor.getString(7);
    }

    static double getRatingFromCursor(Cursor cursor) {
        return cursor.getDouble(8);
    }

    static int getRatingCountFromCursor(Cursor cursor) {
        return cursor.getInt(9);
    }

    static double getUserRatingFromCursor(Cursor cursor) {
        return cursor.getDouble(10);
    }

    static int getIsUpdatingRecordFromCursor(Cursor cursor) {
        return cursor.getInt(11);
    }

    public AppStatus getUpdateStatus() {
        // Null until the first notifyUpdateStatus call.
        return mMostRecentAppStatus;
    }

    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    public int getDownloadQueueOrder() {
        return mDownloadQueueOrder;
    }

    public int getDownloadQueueSize() {
        return mDownloadQueueSize;
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public boolean isInstalledElsewhere() {
        // False whenever the app is available here, regardless of the cached elsewhere flag.
        if (isAvailable()) {
            return false;
        }
        return isAppInstalledElsewhere();
    }

    final boolean isAppInstalledElsewhere() {
        // Computed once per cursor refresh through StorageUtils, using the last known installation
        // volume.
        if (mIsAppInstalledElsewhere == null) {
            mIsAppInstalledElsewhere = StorageUtils.hasVolumeChanged(mContext, mDescription.getPackageName(), mInstallationVolume);
        }
        return mIsAppInstalledElsewhere;
    }

    public void setNoUpdatesAvailable() {
        // Reports APP_INSTALLED_EXTERNAL with zero progress and no queue position.
        notifyUpdateStatus(AppStatus.APP_INSTALLED_EXTERNAL, 0, -1, 0);
    }

    public boolean hasUserRating() {
        return mHasUserRating;
    }

    final int updateDownloadQueueSize() {
        // Returns 0 when no session exists, because the download manager is then null.
        int queueSize = 0;
        DownloadManager2 dm = getDownloadManager();
        if (dm != null) {
            queueSize = dm.count();
        }
        return queueSize;
    }

    final int getDownloadQueuePosition() {
        // Returns -1 when logged out or when the package has no version row.
        int queuePosition = -1;
        DownloadManager2 dm = getDownloadManager();
        if (dm != null) {
            final String[] ID_PROJECTION = new String[] {
                    "download_id"
            };

            final Cursor cursor = mContext.getContentResolver().query(SharedAppsUtils.getVersionUri(mDescription.getPackageName()), ID_PROJECTION, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        queuePosition = dm.getPosition(cursor.getInt(0));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return queuePosition;
    }

    @Override
    public void onBuyNowData(boolean isPending, String paymentID) {
        // The arguments are ignored; the cached status is re-sent so the tile refreshes after
        // purchase data arrives.
        postUpdate();
    }

    /**
     * Watches the package's bundle URI and restarts polling when that package's data, or all data,
     * changes.
     */
    class DataObserver extends ContentObserver {
        @Override
        public boolean deliverSelfNotifications() {
            // Self-notifications are not delivered to this observer.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // The older callback forwards a null URI, which is treated as a change to all data.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            boolean stopAndStart = false;
            // A null URI restarts polling; otherwise only a URI whose last segment equals this
            // package's name does.
            if (uri == null) {
                stopAndStart = true;
                MiscUtil.logDebug(TAG, "Data change: all data");
            } else {
                MiscUtil.logDebug(TAG, "Data change: " + uri.toString());
                String packageName = uri.getLastPathSegment();
                if (mDescription.getPackageName().equals(packageName)) {
                    stopAndStart = true;
                }
            }
            if (stopAndStart) {
                stopCheckingForUpdates();
                startCheckingForUpdates();
            }
        }

        public DataObserver(AppTileInfo tileInfo) {
            // Callbacks run on the main looper, so the restarted poll starts its AsyncTask from
            // the UI thread.
            super(new Handler(Looper.getMainLooper()));
            // The content URI plus the package name as the last segment is what onChange compares
            // against and what doAttach registers.
            mUri = BundleContract.CONTENT_URI.buildUpon()
                    .appendPath(tileInfo.mDescription.getPackageName())
                    .build();
        }

        public Uri getUri() {
            return mUri;
        }

        private Uri mUri;
    }
}
