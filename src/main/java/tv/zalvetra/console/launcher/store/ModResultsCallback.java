/*
 * Handles a mod search for the details activity. A positive total makes the first result the
 * activity's mod. A zero total, or an error, shows the "download mod failed" toast and leaves the
 * mod unchanged. In every case the buttons are refreshed afterward.
 */
package tv.zalvetra.console.launcher.store;

import java.util.List;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.api.content.SearchListener;
import tv.zalvetra.console.util.ToastUtils;

class ModResultsCallback implements SearchListener {
	final DetailsActivity activity;
	
	ModResultsCallback(final DetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResults(final List mods, final int totalIndex) {
		if (totalIndex > 0) {
			activity.mod = (OuyaMod) mods.get(0);
		} else {
			ToastUtils.showToastResource(activity, R.string.details_download_mod_failed);
		}
		
		activity.refreshButtons();
	}
	
	@Override
	public void onError(final int errorCode, final String reason) {
		ToastUtils.showToastResource(activity, R.string.details_download_mod_failed);
		
		activity.refreshButtons();
	}
}
