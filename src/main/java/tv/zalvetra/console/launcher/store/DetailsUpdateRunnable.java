/*
 * Lets the activity's updateAnimators call be posted or scheduled as a Runnable.
 */
package tv.zalvetra.console.launcher.store;

/** Updates the activity's animators. */
class DetailsUpdateRunnable implements Runnable {
	final DetailsActivity activity;

	DetailsUpdateRunnable(final DetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updateAnimators();
	}
}
