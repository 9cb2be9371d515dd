/*
 * Reacts to a mod deletion. On success it reloads the favorite through a ModLoadedListener, which
 * then refreshes the buttons. On failure it shows the uninstall-failed toast, and the error code
 * and message are not displayed.
 */
package tv.zalvetra.console.launcher.store;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.content.ModDeleteListener;
import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.util.ToastUtils;

class UninstallCallback implements ModDeleteListener {
	final DetailsActivity detailsActivity;
	
	UninstallCallback(DetailsActivity detailsActivity) {
		this.detailsActivity = detailsActivity;
	}
	
	@Override
	public void onDeleted(OuyaMod mod) {
        detailsActivity.loadFavorite(new ModLoadedListener(this));
	}

    @Override
    public void onDeleteFailed(OuyaMod mod, int errorCode, String errorMessage) {
    	ToastUtils.showToastResource(detailsActivity, R.string.details_uninstall_failed);
    }
}
