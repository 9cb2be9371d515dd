/*
 * Posted for the grid's next animation frame after showMods rebuilds the tiles; it selects the
 * chosen position.
 */
package tv.zalvetra.console.launcher.bucket;

class ScrollModsRunnable implements Runnable {
	BucketActivity activity;
	int position;
	
	public ScrollModsRunnable(BucketActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}
	
	@Override
	public void run() {
		((BucketActivity)activity).gridView.setSelectedPosition(position);
	}
}
