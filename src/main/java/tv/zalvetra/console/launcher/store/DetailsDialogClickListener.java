/*
 * Dialog click handler that reloads the mod details on the activity whenever any button is
 * pressed, since the which argument is ignored.
 */
package tv.zalvetra.console.launcher.store;

import android.content.DialogInterface;

class DetailsDialogClickListener implements DialogInterface.OnClickListener {
	final DetailsActivity activity;

	DetailsDialogClickListener(DetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.loadModDetails();
	}
}
