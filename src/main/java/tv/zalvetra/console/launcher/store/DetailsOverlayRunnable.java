package tv.zalvetra.console.launcher.store;

import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Lifts the media component to an overlay on the main window's root view.
 */
class DetailsOverlayRunnable implements Runnable {
	final DetailsActivity activity;
	
	DetailsOverlayRunnable(final DetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.expandMediaFrame(false);
		
		// Find the window's root view so we can place an overlay over everything.
		FrameLayout container = (FrameLayout) activity.getWindow().getDecorView().getRootView();
		
		ViewGroup parent = (ViewGroup) activity.mediaFrame.getParent();
		// A view must be detached from its parent before addView, or Android throws
		// IllegalStateException.
		parent.removeView(activity.mediaFrame);
		
		container.addView(activity.mediaFrame);
	}
}
