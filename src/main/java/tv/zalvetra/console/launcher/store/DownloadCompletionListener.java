/*
 * Reacts to the end of a download for the details activity. A true result moves the app or bundle
 * buttons to installing. Any other result refreshes launch state while a system update dialog is
 * shown; otherwise it resets the buttons to downloadable and drops the stored download info.
 */
package tv.zalvetra.console.launcher.store;

import java.util.ArrayList;

import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.SystemUpdateDialogs;
import tv.zalvetra.console.launcher.ui.DownloadMonitorListener;
import tv.zalvetra.console.util.MiscUtil;

class DownloadCompletionListener implements DownloadMonitorListener {
	final DetailsActivity activity;

	DownloadCompletionListener(DetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFinished(Boolean result) {
		MiscUtil.logDebug(DetailsActivity.logTag, "DownloadMonitorListener: onDownloadCompleted: " + result);
		// A null result counts as failure, the same as false.
		if (result != null && result) {
			if (activity.isBundle()) {
				activity.setBundleButtons(BundleInstallState.INSTALLING);
			} else {
				activity.setAppButtons(AppInstallState.INSTALLING);
			}
		} else if (SystemUpdateDialogs.isDialogShown()) {
			activity.refreshLaunchState();
		} else {
			if (activity.isBundle()) {
				activity.setBundleButtons(BundleInstallState.DOWNLOADABLE);
				for (AppDescription appDescriptionInBundle : (ArrayList<AppDescription>) activity.bundleTiles) {
					activity.installedApps.removeDownloadInfo(appDescriptionInBundle.getPackageName());
				}
			} else {
				activity.setAppButtons(AppInstallState.DOWNLOADABLE);
				activity.installedApps.removeDownloadInfo(activity.appDescription.getPackageName());
			}
		}
	}
}
