/*
 * Posted runnable that logs and then gives focus to a view on the details activity. It then clears
 * the activity's pendingFocusRunnable so that it no longer counts as queued.
 */
package tv.zalvetra.console.launcher.store;

import android.view.View;

import tv.zalvetra.console.util.MiscUtil;

class DelayedFocusRunnable implements Runnable {
	final DetailsActivity activity;
	final View view;
	
	DelayedFocusRunnable(final DetailsActivity activity, final View view) {
		this.activity = activity;
		this.view = view;
	}
	
	@Override
	public void run() {
		MiscUtil.logDebug(DetailsActivity.logTag, "Delayed request focus: " + 
				activity.describeView(view));
		(activity).requestFocusSilently(view);
		
		activity.pendingFocusRunnable = null;
	}
}
