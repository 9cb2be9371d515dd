/*
 * Runnable posted by the receiver's debounce. It refreshes the buttons normally, but refreshes
 * only the launch state while a system update dialog is shown.
 */
package tv.zalvetra.console.launcher.store;

import tv.zalvetra.console.launcher.SystemUpdateDialogs;

class DownloadStatusUpdater implements Runnable {
	final DownloadStatusReceiver parent;

	DownloadStatusUpdater(DownloadStatusReceiver parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		if (!SystemUpdateDialogs.isDialogShown()) {
			parent.activity.refreshButtons();
		} else {
			parent.activity.refreshLaunchState();
		}
	}
}
