/*
 * Re-enables the details activity's remove button when run, so the change can be posted to a
 * handler.
 */
package tv.zalvetra.console.launcher.store;

class EnableButtonRunnable implements Runnable {
	final DetailsActivity detailsActivity;
	
	EnableButtonRunnable(DetailsActivity detailsActivity) {
		this.detailsActivity = detailsActivity;
	}
	@Override
	public void run() {
		detailsActivity.removeButton.setEnabled(true);
	}
}
