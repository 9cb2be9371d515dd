package tv.zalvetra.console.launcher.store;

import android.view.KeyEvent;

/**
 * Posted to hide the media by replaying a right key press.
 */
class DetailsHideRunnable implements Runnable {
	final DetailsActivity activity;
	
	DetailsHideRunnable(final DetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Move the media as if the RIGHT keypress occurred.
		activity.moveMedia(KeyEvent.KEYCODE_DPAD_RIGHT, false);
	}
}
