/*
 * Posted for the grid's next animation frame after showApps rebuilds the tiles; it selects the
 * chosen position.
 */
package tv.zalvetra.console.launcher.bucket;

class ScrollAppsRunnable implements Runnable {
	BucketActivity activity;
	int position;
	
	public ScrollAppsRunnable(BucketActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}
	
	@Override
	public void run() {
		((BucketActivity)activity).gridView.setSelectedPosition(position);
	}
}
