/*
 * Models a store tile for a bundle of several packages and tracks whether it can be bought, is
 * downloading or is fully installed. While the tile is attached, PollForUpdates launches a
 * PollForUpdatesAsync on the serial executor. That task finds download IDs for the bundle's
 * packages off the main thread, computes progress and whether every package is installed, reports
 * a status, and reposts the poll every second while downloads exist. A package status receiver and
 * a content observer on the bundle's URI restart polling whenever one of its packages changes. The
 * last status and percent are cached for postUpdate and the button legend.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import java.util.List;

import tv.zalvetra.common.provider.bundle.BundleContract;
import tv.zalvetra.console.R;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.store.BuryManager;
import tv.zalvetra.console.launcher.apps.AppVersionStore;
import tv.zalvetra.console.ui.ControllerButtonLegend;
import tv.zalvetra.console.util.CurrencyFormat;
import tv.zalvetra.console.util.DownloadBundleTask;
import tv.zalvetra.console.util.DownloadUtils;
import tv.zalvetra.console.util.MiscUtil;

public class BundleTileInfo extends PurchasableTileInfo {
    private static final String TAG = "BundleTileInfo";

    /**
     * Non-null only between startCheckingForUpdates and stopCheckingForUpdates; the async task
     * checks it before rescheduling, so clearing it ends the polling loop.
     */
    PollForUpdates mCheckUpdateInformation;
    /**
     * Last status passed to notifyUpdateStatus; it stays null until the first report, and
     * onPreExecute relies on that.
     */
    PurchasableTileInfo.AppStatusListener.AppStatus mCurrentStatus;
    private int mCurrentPercent;

    /**
     * Written by doInBackground as the negation of isDownloadable; read by processUButton and the
     * legend.
     */
    boolean mAreAllInstalled;

    private final PurchasableTileInfo.StatusChangedReceiver mStatusChangedReceiver =
            new StatusReceiver(this);

    private AppVersionStore mVersions;
    private DataObserver mObserver = new DataObserver(this);

    private int mId;

    public BundleTileInfo(Bundle bundle, Context context) {
        super(bundle, context);
        mVersions = new AppVersionStore(context);
        // The ID is the hash of the title concatenated with the developer, so equal concatenations
        // give equal IDs.
        mId = (this.mDescription.getBundleInfo().title + this.mDescription.getBundleInfo().developer).hashCode();
    }

    public BundleTileInfo(AppDescription description, Context context, Handler handler) {
        super(description, context, handler, true);
        mVersions = new AppVersionStore(context);
        mId = (this.mDescription.getBundleInfo().title + this.mDescription.getBundleInfo().developer).hashCode();
    }

    public BundleTileInfo(AppDescription description, Context context) {
        // new Handler() binds to the calling thread's Looper, so this constructor needs a thread
        // that has one.
        this(description, context, new Handler());
    }

    @Override
    public void doMainAction() {
        showDetails();
    }

    @Override
    public boolean getShowPrice() {
        return mBuyNowHelper.isPurchasable();
    }

    @Override
    public void processUButton() {
        // Buys when purchasable, otherwise starts a bundle download if some package is still
        // missing; once everything is installed it does nothing.
        if (mBuyNowHelper.isPurchasable()) {
            mBuyNowHelper.onBuyNowResponse(TAG);
        }
        else if (!mAreAllInstalled) {
            new DownloadBundleTask(mDescription.getIdentifier(), mContext, TAG).
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void startCheckingForUpdates() {
        MiscUtil.logDebug(TAG, "Starting check for updates");
        // Stopping first always clears the poll, so the branch below runs and a restart replaces
        // both the old poll and the old receiver.
        stopCheckingForUpdates();

        if (mCheckUpdateInformation == null) {
            mCheckUpdateInformation = new PollForUpdates(this, mInfoPoll);
            // The first poll runs immediately on the calling thread; later rounds are posted to
            // mInfoPoll by handleDownloading.
            mCheckUpdateInformation.run();
            addStatusChangedReceiver(mContext, mDescription.getIdentifier(), mStatusChangedReceiver);
        }
    }

    @Override
    protected void stopCheckingForUpdates() {
        if (mCheckUpdateInformation != null) {
            mCheckUpdateInformation.cancel();
            mCheckUpdateInformation = null;
            // Removed together with the poll, so the receiver is registered only while polling.
            removeStatusChangedReceiver(mDescription.getIdentifier(), mStatusChangedReceiver);
        }
    }

    @Override
    public Integer getRank() {
        // Bundles have no rank; setRank ignores its argument.
        return null;
    }

    @Override
    public void setRank(Integer rank) {

    }

    @Override
    public void onBuyNowData(boolean success, String message) {
        Log.d(TAG, "Got buy response");
        postUpdate();
    }

    @Override
    public void postUpdate() {
        // Re-sends the cached status and percent with no queue position (-1) and queue size 0.
        notifyUpdateStatus(mCurrentStatus, mCurrentPercent, -1, 0);
       }

    @Override
    protected void doAttach() {
        startCheckingForUpdates();

        MiscUtil.logDebug(TAG, "Registering observer for: " + mObserver.getUri().toString());
        // notifyForDescendants is true, so package URIs below the bundle URI also reach onChange.
        mContext.getContentResolver().registerContentObserver(mObserver.getUri(), true, mObserver);
    }

    @Override
    protected void doDetach() {
        stopCheckingForUpdates();

        MiscUtil.logDebug(TAG, "Unregistering observer");
        mContext.getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    protected synchronized void notifyUpdateStatus(PurchasableTileInfo.AppStatusListener.AppStatus status, int percent, int queueOrder, int queueSize) {
        mCurrentStatus = status;
        mCurrentPercent = percent;
        super.notifyUpdateStatus(status, percent, queueOrder, queueSize);
    }

    @Override
    public void updateControllerButtonLegend(ControllerButtonLegend legend) {
        super.updateControllerButtonLegend(legend);

        boolean hasPrice = mBuyNowHelper.isPurchasable();
        boolean hideButtonsA = true;

        // X appears only when the bundle is not installed; it reads buy when purchasable, or free
        // download when some package is missing.
        if (mCurrentStatus == PurchasableTileInfo.AppStatusListener.AppStatus.APP_NOT_INSTALLED) {
            legend.showButton(KeyEvent.KEYCODE_BUTTON_X);
            if (hasPrice) {
                legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_X, R.string.buy_now_allcaps);
                hideButtonsA = false;
            }
            else if (!mAreAllInstalled) {
                legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_X, R.string.free_download_allcaps);
                hideButtonsA = false;
            }
        }

        if (hideButtonsA) {
            legend.hideButtons(new int[]{99});
        }

        // The right-thumb toggle appears only when BuryManager is disabled and this tile allows
        // burying; its label flips with the buried state.
        boolean bBuryAllowed = !BuryManager.isEnabled() && isBuryAllowed();
        if (bBuryAllowed) {
            legend.showButton(KeyEvent.KEYCODE_BUTTON_THUMBR);

            if (isBuried()) {
                legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_THUMBR, R.string.unbury_allcaps);
            }
            else {
                legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_THUMBR, R.string.bury_allcaps);
            }
        }
        else {
            legend.hideButtons(new int[]{107});
        }
    }

    @Override
    public String getFormattedPrice() {
        // Uses the bundle's own currency and price rather than a single app's.
        return CurrencyFormat.format(mDescription.getBundleInfo().currency, mDescription.getBundleInfo().price);
    }

    @Override
    public int getId() {
        return mId;
    }

    /**
     * Returns true at the first package that is not actually installed and has no recorded
     * download ID; an empty package list gives false. With A installed and B missing without a
     * download, the result is true.
     */
    final boolean isDownloadable() {
        boolean isDownloadable = false;
        for (String p : mDescription.getBundleInfo().packageNames) {
            String version = mVersions.getInstalledVersion(p);
            if (!AppVersionStore.isVersionInstalled(p, version, mContext) &&
                    mVersions.getDownloadId(p) == null) {
                isDownloadable = true;
                break;
            }
        }
        return isDownloadable;
    }

    static class StatusReceiver implements PurchasableTileInfo.StatusChangedReceiver {
    	final BundleTileInfo tileInfo;

    	StatusReceiver(BundleTileInfo tileInfo) {
    		this.tileInfo = tileInfo;
    	}

        @Override
        public void onReceive(String changedPackage) {
            // A non-null package outside the bundle throws, so callers must route only this
            // bundle's packages here; null skips the check and just restarts polling.
            MiscUtil.logDebug("BundleTileInfo", "(" + tileInfo.mDescription.getIdentifier() + ") Status change: " + changedPackage);
            if (null != changedPackage) {
            	boolean contains = false;
                for (String p : tileInfo.mDescription.getBundleInfo().packageNames) {
                    if (p.equals(changedPackage)) {
                    	contains = true;
                    }
                }
                if (!contains) {
                    throw new RuntimeException("This should have been checked already!");
                }
            }
            tileInfo.stopCheckingForUpdates();
            tileInfo.startCheckingForUpdates();
        }
    }

    static class DataObserver extends ContentObserver {
    	final BundleTileInfo tileInfo;

        private Uri mUri;

        public Uri getUri() {
            return mUri;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // A null URI is treated below as a change to all data.
            this.onChange(selfChange, null);

        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            boolean signalUpdate;
            if (null == uri) {
                MiscUtil.logDebug("BundleTileInfo", "Data change: all data");
                signalUpdate = true;
            } else {
                MiscUtil.logDebug("BundleTileInfo", "Data change: " + uri.toString());

                // The last path segment is compared with the bundle's package names; only a match
                // restarts polling.
                String pFound = uri.getLastPathSegment();
                signalUpdate = false;
                for (String p : tileInfo.mDescription.getBundleInfo().packageNames) {
                    if (p.equals(pFound)) {
                        signalUpdate = true;
                    }
                }
            }

            if (signalUpdate) {
                tileInfo.stopCheckingForUpdates();
                tileInfo.startCheckingForUpdates();
            }
        }

    	public DataObserver(BundleTileInfo tileInfo) {
            // Callbacks arrive on the main looper; the watched URI is CONTENT_URI with the bundle
            // identifier appended.
            super(new Handler(Looper.getMainLooper()));
    		this.tileInfo = tileInfo;
    		mUri = BundleContract.CONTENT_URI.buildUpon().appendPath(tileInfo.mDescription.getIdentifier()).build();
    	}
    }

    static class PollForUpdates implements Runnable {
    	final BundleTileInfo tileInfo;

        Handler mHandler;
        PollForUpdatesAsync async;

        public PollForUpdates(BundleTileInfo tileInfo, Handler h) {
        	this.tileInfo = tileInfo;
            mHandler = h;
        }

        @Override
        public void run() {
        	// Removes any pending repost of this runnable and cancels a running task without
        	// interrupting it, so at most one round is in flight per poll.
        	cancel();
            async = new PollForUpdatesAsync(tileInfo);
            // SERIAL_EXECUTOR runs tasks one at a time across the whole process, so tiles poll in
            // turn.
            async.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

        public void cancel() {
        	// mInfoPoll is the handler that handleDownloading reposts to.
        	tileInfo.mInfoPoll.removeCallbacks(this);
            if (null != async) {
                async.cancel(false);
                async = null;
            }
        }
    }

    static class PollForUpdatesAsync extends AsyncTask<Void, Void, Void> {
    	final BundleTileInfo tileInfo;

        int percentDownloaded = 0;
        int downloadQueueOrder = -1;
        int downloadQueueSize = 0;
        long[] mDownloadIDs;

        PollForUpdatesAsync(BundleTileInfo tileInfo) {
        	this.tileInfo = tileInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            MiscUtil.logDebug("BundleTileInfo", "PreExecute check for updates");
            // A tile that has no status yet reports not installed at once, before the background
            // work finishes.
            if (tileInfo.mCurrentStatus == null) {
                handleNoUpdateAvailable();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            AppVersionStore versionStore = new AppVersionStore(tileInfo.mContext);
            String group = DownloadBundleTask.getBundleGroup(tileInfo.mDescription.getBundleInfo().purchaseUrl);

            List<Long> downloads =
                    versionStore.queryDownloadIds(tileInfo.mDescription.getBundleInfo().packageNames, group);

            // With no downloads, percent becomes -1; mDownloadIDs stays null, so onPostExecute
            // takes the not-installed path.
            if (downloads.size() > 0) {
                mDownloadIDs = convertLongs(downloads);
                Log.d("BundleTileInfo", "Found " + downloads.size() + " downloads");

                // Progress is computed over all found download IDs, with the bundle's package
                // count passed in.
                percentDownloaded = DownloadUtils.getProgressPercent(tileInfo.mContext, mDownloadIDs, tileInfo.mDescription.getBundleInfo().packageNames.length);
            } else {
                percentDownloaded = -1;
            }

            // Computed here off the main thread because isDownloadable looks up installed versions
            // for every package.
            tileInfo.mAreAllInstalled = !tileInfo.isDownloadable();

            return (Void) null;
        }

        @Override
        protected void onCancelled(Void v) {
            super.onCancelled(v);
        }

        @Override
        protected void onPostExecute(Void v) {
            // Reports downloading only when at least one download ID was found; otherwise it
            // reports not installed at 0 percent.
            if (mDownloadIDs != null && mDownloadIDs.length > 0) {
                handleDownloading();
            } else {
                handleNoUpdateAvailable();
            }
        }

        private void handleNoUpdateAvailable() {
            tileInfo.notifyUpdateStatus(PurchasableTileInfo.AppStatusListener.AppStatus.APP_NOT_INSTALLED, 0, -1, 0);
        }

        private void handleDownloading() {
            tileInfo.notifyUpdateStatus(PurchasableTileInfo.AppStatusListener.AppStatus.UPDATE_DOWNLOADING, percentDownloaded, downloadQueueOrder, downloadQueueSize);

            // Keep polling while the bundle is still downloading
            if (tileInfo.mCheckUpdateInformation != null) {
                // Skipped once the poll has been stopped, so a cancelled tile does not resume; the
                // next round starts 1000 ms later.
                tileInfo.mInfoPoll
                        .postDelayed(tileInfo.mCheckUpdateInformation, 1000);
            }
        }

        private long[] convertLongs(List<Long> ids) {
            // Copies into a primitive array, unboxing each ID in list order.
            long[] ret = new long[ids.size()];
            for (int i = 0; i < ret.length; ++i) {
                ret[i] = ids.get(i).longValue();
            }
            return ret;
        }
    }
}
