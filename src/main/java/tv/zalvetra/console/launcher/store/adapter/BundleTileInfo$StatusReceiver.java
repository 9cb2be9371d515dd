package tv.zalvetra.console.launcher.store.adapter;

import tv.zalvetra.console.util.MiscUtil;

class BundleTileInfo$StatusReceiver implements PurchasableTileInfo.StatusChangedReceiver {
	final BundleTileInfo tileInfo;
	
	BundleTileInfo$StatusReceiver(BundleTileInfo tileInfo) {
		this.tileInfo = tileInfo;
	}
	
    @Override
    public void onReceive(String changedPackage) {
        MiscUtil.logDebug("BundleTileInfo", "(" + tileInfo.mDescription.getIdentifier() + ") Status change: " + changedPackage);
        // A null package means a general change. A named package must belong to this bundle, or
        // this throws.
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
        // Restarting the poll re-reads status immediately.
        tileInfo.stopCheckingForUpdates();
        tileInfo.startCheckingForUpdates();
    }
}
