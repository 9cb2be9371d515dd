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
				if (activity.isActivityResumed()) {
					// The views are scrolled and read on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.scrollableContent.scrollBy(0, activity.scrollSpeed);
							int max = activity.descriptionView.getMeasuredHeight() - activity.scrollableContent.getMeasuredHeight();
							// scrollExtent and scrollPosition hold the last max and progress, so the scrollbar
							// is updated only on change.
							if (activity.scrollExtent != max) {
								activity.scrollExtent = max;
								activity.scrollbar.setMax(max);
							}
							int progress = activity.scrollableContent.getScrollY();
							if (activity.scrollPosition != progress) {
								activity.scrollPosition = progress;
								activity.scrollbar.setProgress(progress);
							}
						}
					});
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
