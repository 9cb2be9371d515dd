package tv.zalvetra.console.launcher.store;

class RatingIconUpdater implements Runnable {
	final DetailsActivity activity;
	
	RatingIconUpdater(final DetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Pick the hint level from the sign of the scroll speed.
		if (activity.indicator.isShown()) {
			// Level 0 for zero speed, 1 for negative, 2 for positive. Nothing changes while the
			// hint is hidden.
			int level = 0;
			
			if (activity.scrollSpeed < 0) {
				level = 1;
			} else if (activity.scrollSpeed > 0) {
				level = 2;
			}
			
			activity.indicator.setImageLevel(level);
		}
	}
}
