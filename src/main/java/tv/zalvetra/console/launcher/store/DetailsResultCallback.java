/*
 * Callback that refreshes the details buttons once an operation ends, whether it succeeds, fails
 * or completes. On error code -1 it first shows the move_insufficient message with the app title.
 */
package tv.zalvetra.console.launcher.store;

import android.os.Bundle;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.util.StorageLocation;
import tv.zalvetra.console.util.ToastUtils;

class DetailsResultCallback implements ResultCallback {
	final DetailsActivity activity;

	DetailsResultCallback(DetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object result) {
		onPurchaseComplete((StorageLocation) result);
	}
	
	public void onPurchaseComplete(StorageLocation newLocation) {
		// The StorageLocation result is not read; only the buttons are redrawn.
		activity.refreshButtons();
	}

	@Override
	public void onError(int errorCode, String errorMessage, Bundle optionalData) {
		if (errorCode == -1) {
			ToastUtils.showToast(activity, activity.getString(R.string.move_insufficient, activity.details.title));
		}
		activity.refreshButtons();
	}

	@Override
	public void onComplete() {
		activity.refreshButtons();
	}
}
