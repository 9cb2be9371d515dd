package tv.zalvetra.console.launcher.store.adapter;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import tv.zalvetra.common.provider.bundle.BundleContract;
import tv.zalvetra.console.util.MiscUtil;

/**
 * Watches this bundle's content URI and delivers changes on the main looper.
 */
class BundleTileInfo$DataObserver extends ContentObserver {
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
        // A change without a URI counts as a change to all data.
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

            // The last path segment is taken as a package name; only packages of this bundle
            // trigger a refresh.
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
    
	public BundleTileInfo$DataObserver(BundleTileInfo tileInfo) {
        super(new Handler(Looper.getMainLooper()));
		this.tileInfo = tileInfo;
		// The URI is CONTENT_URI with the bundle identifier appended, fixed at construction.
		mUri = BundleContract.CONTENT_URI.buildUpon().appendPath(tileInfo.mDescription.getIdentifier()).build();
	}
}
