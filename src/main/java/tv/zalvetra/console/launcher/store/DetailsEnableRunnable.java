package tv.zalvetra.console.launcher.store;

/**
 * Re-enables the download button and refreshes the buttons.
 */
class DetailsEnableRunnable implements Runnable {
	final DetailsActivity activity;
	
	DetailsEnableRunnable(final DetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Enabled first, so refreshButtons sees the button enabled.
		activity.downloadButton.setEnabled(true);
		
		activity.refreshButtons();
	}
}
