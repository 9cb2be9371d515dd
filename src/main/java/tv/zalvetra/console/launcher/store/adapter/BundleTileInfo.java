package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.store.BuryManager;
import tv.zalvetra.console.launcher.apps.AppVersionStore;
import tv.zalvetra.console.ui.ControllerButtonLegend;
import tv.zalvetra.console.util.CurrencyFormat;
import tv.zalvetra.console.util.DownloadBundleTask;
import tv.zalvetra.console.util.MiscUtil;

/**
 * Store tile for a bundle of packages. While attached it polls download progress and listens for
 * bundle content changes and package status broadcasts.
 */
public class BundleTileInfo extends PurchasableTileInfo {
    private static final String TAG = "BundleTileInfo";

    BundleTileInfo$PollForUpdates mCheckUpdateInformation;
    PurchasableTileInfo.AppStatusListener.AppStatus mCurrentStatus;
    private int mCurrentPercent;

    boolean mAreAllInstalled;

    private final PurchasableTileInfo.StatusChangedReceiver mStatusChangedReceiver =
            new BundleTileInfo$StatusReceiver(this);

    private AppVersionStore mVersions;
    private BundleTileInfo$DataObserver mObserver = new BundleTileInfo$DataObserver(this);

    private int mId;

    public BundleTileInfo(Bundle bundle, Context context) {
        super(bundle, context);
        mVersions = new AppVersionStore(context);
        // The id is the hash of title plus developer, so bundles with the same pair share an id.
        mId = (this.mDescription.getBundleInfo().title + this.mDescription.getBundleInfo().developer).hashCode();
    }

    public BundleTileInfo(AppDescription description, Context context, Handler handler) {
        super(description, context, handler, true);
        mVersions = new AppVersionStore(context);
        mId = (this.mDescription.getBundleInfo().title + this.mDescription.getBundleInfo().developer).hashCode();
    }

    public BundleTileInfo(AppDescription description, Context context) {
        this(description, context, new Handler());
    }

    @Override
    public void doMainAction() {
        // The main action always opens details; purchase and download go through the U button.
        showDetails();
    }

    @Override
    public boolean getShowPrice() {
        return mBuyNowHelper.isPurchasable();
    }

    @Override
    public void processUButton() {
        // A price takes precedence. Download starts only when the bundle is free and not every
        // package is installed.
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
        // Stops first so the old poll and receiver are dropped. The null check below then always
        // passes, which keeps one poll and one receiver active.
        stopCheckingForUpdates();

        if (mCheckUpdateInformation == null) {
            mCheckUpdateInformation = new BundleTileInfo$PollForUpdates(this, mInfoPoll);
            // Runs the first check now; later checks are reposted on mInfoPoll only while
            // downloading.
            mCheckUpdateInformation.run();
            addStatusChangedReceiver(mContext, mDescription.getIdentifier(), mStatusChangedReceiver);
        }
    }

    @Override
    protected void stopCheckingForUpdates() {
        if (mCheckUpdateInformation != null) {
            mCheckUpdateInformation.cancel();
            mCheckUpdateInformation = null;
            removeStatusChangedReceiver(mDescription.getIdentifier(), mStatusChangedReceiver);
        }
    }

    @Override
    public Integer getRank() {
        // Bundles have no rank, and setRank ignores its argument.
        return null;
    }

    @Override
    public void setRank(Integer rank) {

    }

    @Override
    public void onBuyNowData(boolean success, String message) {
        Log.d(TAG, "Got buy response");
        // Re-sends the last known status so the tile reflects the purchase response.
        postUpdate();
    }

    @Override
    public void postUpdate() {
        // Reuses the cached status and percent, with queue order -1 and size 0.
        notifyUpdateStatus(mCurrentStatus, mCurrentPercent, -1, 0);
       }

    @Override
    protected void doAttach() {
        startCheckingForUpdates();

        MiscUtil.logDebug(TAG, "Registering observer for: " + mObserver.getUri().toString());
        // Passing true also delivers changes to URIs below the bundle URI.
        mContext.getContentResolver().registerContentObserver(mObserver.getUri(), true, mObserver);
    }

    @Override
    protected void doDetach() {
        stopCheckingForUpdates();

        MiscUtil.logDebug(TAG, "Unregistering observer");
        // Must pair with the registration in doAttach, or the observer outlives the attachment.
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

        // Button 99 is labelled only while not installed: buy when priced, free download when free
        // and not all installed. In every other case it is hidden.
        if (mCurrentStatus == PurchasableTileInfo.AppStatusListener.AppStatus.APP_NOT_INSTALLED) {
            legend.showButton(99);
            if (hasPrice) {
                legend.setButtonLabel(99, R.string.buy_now_allcaps);
                hideButtonsA = false;
            }
            else if (!mAreAllInstalled) {
                legend.setButtonLabel(99, R.string.free_download_allcaps);
                hideButtonsA = false;
            }
        }

        if (hideButtonsA) {
            legend.hideButtons(new int[]{99});
        }

        // Button 107 toggles bury and unbury. It shows only when BuryManager is not enabled and
        // this tile allows burying.
        boolean bBuryAllowed = !BuryManager.isEnabled() && isBuryAllowed();
        if (bBuryAllowed) {
            legend.showButton(107);

            if (isBuried()) {
                legend.setButtonLabel(107, R.string.unbury_allcaps);
            }
            else {
                legend.setButtonLabel(107, R.string.bury_allcaps);
            }
        }
        else {
            legend.hideButtons(new int[]{107});
        }
    }

    @Override
    public String getFormattedPrice() {
        return CurrencyFormat.format(mDescription.getBundleInfo().currency, mDescription.getBundleInfo().price);
    }

    @Override
    public int getId() {
        return mId;
    }

    /**
     * True when any package is neither installed at its stored version nor has a download id. It
     * stops at the first such package; an empty package list gives false.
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
}
