package tv.zalvetra.console.launcher.store.adapter;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import tv.zalvetra.console.launcher.apps.AppVersionStore;
import tv.zalvetra.console.util.DownloadBundleTask;
import tv.zalvetra.console.util.DownloadUtils;
import tv.zalvetra.console.util.MiscUtil;

/**
 * One status check: collects the bundle's download ids and progress off the UI thread, then
 * reports either downloading or not installed.
 */
class BundleTileInfo$PollForUpdatesAsync extends AsyncTask<Void, Void, Void> {
	final BundleTileInfo tileInfo;
	
    int percentDownloaded = 0;
    int downloadQueueOrder = -1;
    int downloadQueueSize = 0;
    long[] mDownloadIDs;

    BundleTileInfo$PollForUpdatesAsync(BundleTileInfo tileInfo) {
    	this.tileInfo = tileInfo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        MiscUtil.logDebug("BundleTileInfo", "PreExecute check for updates");
        // With no status yet, reports not installed at once so the tile shows something before the
        // background work ends.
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

        if (downloads.size() > 0) {
            mDownloadIDs = convertLongs(downloads);
            Log.d("BundleTileInfo", "Found " + downloads.size() + " downloads");

            percentDownloaded = DownloadUtils.getProgressPercent(tileInfo.mContext, mDownloadIDs, tileInfo.mDescription.getBundleInfo().packageNames.length);
        } else {
            // -1 marks no downloads; onPostExecute then takes the not-installed branch and does
            // not report it.
            percentDownloaded = -1;
        }

        // Written on the background thread; processUButton and the legend read it on the UI
        // thread.
        tileInfo.mAreAllInstalled = !tileInfo.isDownloadable();

        return (Void) null;
    }

    @Override
    protected void onCancelled(Void v) {
        super.onCancelled(v);
    }

    @Override
    protected void onPostExecute(Void v) {
        // Any download id means downloading, and polling continues.
        if (mDownloadIDs != null && mDownloadIDs.length > 0) {
            handleDownloading();
        } else {
            handleNoUpdateAvailable();
        }
    }

    private void handleNoUpdateAvailable() {
        // Not installed, 0 percent, no queue position.
        tileInfo.notifyUpdateStatus(PurchasableTileInfo.AppStatusListener.AppStatus.APP_NOT_INSTALLED, 0, -1, 0);
    }

    private void handleDownloading() {
        tileInfo.notifyUpdateStatus(PurchasableTileInfo.AppStatusListener.AppStatus.UPDATE_DOWNLOADING, percentDownloaded, downloadQueueOrder, downloadQueueSize);

        // Keep polling while the bundle is still downloading
        if (tileInfo.mCheckUpdateInformation != null) {
            // Polls again after 1000 ms; this stops once stopCheckingForUpdates clears
            // mCheckUpdateInformation.
            tileInfo.mInfoPoll
                    .postDelayed(tileInfo.mCheckUpdateInformation, 1000);
        }
    }

    private long[] convertLongs(List<Long> ids) {
        long[] ret = new long[ids.size()];
        for (int i = 0; i < ret.length; ++i) {
            ret[i] = ids.get(i).longValue();
        }
        return ret;
    }
}
