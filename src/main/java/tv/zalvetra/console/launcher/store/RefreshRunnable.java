/*
 * When run on the activity handler, redraws the details activity's buttons, reached through the
 * listener's uninstall callback.
 */
package tv.zalvetra.console.launcher.store;

class RefreshRunnable implements Runnable {
	final ModLoadedListener listener;
	
	RefreshRunnable(ModLoadedListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.uninstallCallback.detailsActivity.refreshButtons();
	}
}
