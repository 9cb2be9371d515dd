package tv.zalvetra.console.launcher.store.adapter;

import android.os.AsyncTask;
import android.os.Handler;

class BundleTileInfo$PollForUpdates implements Runnable {
	final BundleTileInfo tileInfo;
	
    Handler mHandler;
    BundleTileInfo$PollForUpdatesAsync async;

    public BundleTileInfo$PollForUpdates(BundleTileInfo tileInfo, Handler h) {
    	this.tileInfo = tileInfo;
        mHandler = h;
    }

    @Override
    public void run() {
    	// Drops any pending repost and the previous task, so at most one check is active.
    	cancel();
        async = new BundleTileInfo$PollForUpdatesAsync(tileInfo);
        // The serial executor queues checks one after another instead of running them in parallel.
        async.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void cancel() {
    	tileInfo.mInfoPoll.removeCallbacks(this);
        if (null != async) {
            async.cancel(false);
            async = null;
        }
    }
}
