/*
 * Listens for download, install, uninstall and external-storage broadcasts and keeps the details
 * activity's buttons in step. Most events only schedule a refresh on the activity's handler. An
 * installing event for the shown app or a bundle member sets the installing buttons and flag; an
 * installed event clears the flag and, for the shown app, reloads package info; an uninstall of
 * the shown app hides the remove button and clears packageInfo. Refreshes go through one shared
 * runnable, so bursts redraw once.
 */
package tv.zalvetra.console.launcher.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import tv.zalvetra.console.util.MiscUtil;

class DownloadStatusReceiver extends BroadcastReceiver {
	final DetailsActivity activity;

	DownloadStatusReceiver(DetailsActivity activity) {
		this.activity = activity;
	}

	/**
	 * Built in the field initializer before activity is assigned. This works because the updater
	 * reads parent.activity only when it runs.
	 */
	private Runnable refreshRunnable = new DownloadStatusUpdater(this);

	public IntentFilter createIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("tv.zalvetra.console.util.APP_DOWNLOADING");
		intentFilter.addAction("tv.zalvetra.console.util.APP_DOWNLOAD_ABORTED");
		intentFilter.addAction("tv.zalvetra.download.ACTION_DOWNLOAD_QUEUED");
		intentFilter.addAction("tv.zalvetra.download.ACTION_DOWNLOAD_STARTED");
		intentFilter.addAction("tv.zalvetra.PACKAGE_INSTALLING");
		intentFilter.addAction("tv.zalvetra.PACKAGE_INSTALLED");
		intentFilter.addAction("tv.zalvetra.PACKAGE_INSTALL_FAILED");
		intentFilter.addAction("tv.zalvetra.PACKAGE_UNINSTALLED");
		intentFilter.addAction("tv.zalvetra.PACKAGE_UNINSTALL_FAILED");
		intentFilter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE");
		intentFilter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE");
		return intentFilter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			MiscUtil.logDebug(DetailsActivity.logTag, "Got: " + action);
			if (action.equals("tv.zalvetra.console.util.APP_DOWNLOADING")) {
				String packageName = intent.getStringExtra("package_name");
				// Only downloads of the shown package or one of the bundle's apps trigger a
				// refresh; other packages are ignored.
				if ((packageName != null) && (packageName.equals(activity.packageName) || activity.isInBundle(packageName))) {
					scheduleRefresh();
				}
			} else if (action.equals("tv.zalvetra.download.ACTION_DOWNLOAD_QUEUED")) {
				// Queued downloads are acted on only once the activity holds download ids; the
				// broadcast's package is not checked.
				if (activity.downloadIds != null) {
					scheduleRefresh();
				}
			} else if (action.equals("tv.zalvetra.PACKAGE_INSTALLING")) {
				String installedPackage = intent.getStringExtra("package_name");
				// The bundle check runs first, so a package that is in the bundle and is also the
				// shown package gets bundle buttons.
				if ((installedPackage != null) && activity.isInBundle(installedPackage)) {
					activity.setBundleButtons(BundleInstallState.INSTALLING);
					activity.installing = true;
				} else if ((installedPackage != null) && installedPackage.equals(activity.packageName)) {
					activity.setAppButtons(AppInstallState.INSTALLING);
					activity.installing = true;
				}
			} else if (action.equals("tv.zalvetra.PACKAGE_INSTALLED")) {
				String installedPackage = intent.getStringExtra("package_name");
				if ((installedPackage != null) && activity.isInBundle(installedPackage)) {
					scheduleRefresh();
					activity.installing = false;
				} else if ((installedPackage != null) && installedPackage.equals(activity.packageName)) {
					// Package info is reloaded before the refresh so the redraw sees the new
					// install.
					activity.loadPackageInfo();
					scheduleRefresh();
					activity.installing = false;
				}
			} else if (action.equals("tv.zalvetra.PACKAGE_UNINSTALLED")) {
				String installedPackage = intent.getStringExtra("package_name");
				if ((installedPackage != null) && installedPackage.equals(activity.packageName)) {
					activity.removeButton.setVisibility(View.GONE);
					activity.packageInfo = null;
					scheduleRefresh();
				}
			} else {
				// Every other registered action, such as aborts, install failures and storage
				// changes, refreshes without checking the package.
				scheduleRefresh();
			}
		}
	}

	private void scheduleRefresh() {
		// Coalesce bursts of broadcasts into a single delayed refresh
		activity.handler.removeCallbacks(refreshRunnable);
		// Example: broadcasts at 0, 50 and 120 ms each cancel the pending run, so the refresh
		// happens once, at 320 ms.
		activity.handler.postDelayed(refreshRunnable, 200);		
	}
}
