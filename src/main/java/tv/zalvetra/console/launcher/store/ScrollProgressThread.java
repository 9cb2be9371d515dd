package tv.zalvetra.console.launcher.store;

/**
 * Auto-scrolls the description and keeps its scrollbar in step until interrupted.
 */
class ScrollProgressThread extends Thread {
	final DetailsActivity activity;

	ScrollProgressThread(DetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		boolean done = false;
		while ((!done) && (!Thread.currentThread().isInterrupted())) {
 			try {
				if (!activity.paused) {
					activity.descriptionScroller.scrollBy(0, activity.scrollSpeed);
					int max = activity.descriptionView.getMeasuredHeight() - activity.descriptionScroller.getMeasuredHeight();
					// mediaIndex and mediaCount hold the last max and progress, so the scrollbar
					// is updated only on change.
					if (activity.mediaIndex != max) {
						activity.mediaIndex = max;
						activity.descriptionScrollbar.setMax(max);
					}
					int progress = activity.descriptionScroller.getScrollY();
					if (activity.mediaCount != progress) {
						activity.mediaCount = progress;
						activity.descriptionScrollbar.setProgress(progress);
					}
					activity.handler.post(activity.pendingRunnable);
				}
				// At 16 ms per pass this gives about 60 scroll steps a second. While paused it
				// only sleeps.
				Thread.sleep(16L);
			} catch (InterruptedException e) {
				done = true;
			}
		}
		// Drops any posted runnable still queued once the loop ends.
		activity.handler.removeCallbacks(activity.pendingRunnable);
	}

}
