/*
 * Receives the locally stored mod for the details page, stores it on the activity and refreshes
 * the buttons on the UI thread. Errors are only logged, leaving the buttons as they were.
 */
package tv.zalvetra.console.launcher.store;

import android.util.Log;

import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.api.content.SingleResultListener;

class LocalModCallback extends SingleResultListener {
	final DetailsResponseCallback parent;

	LocalModCallback(DetailsResponseCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onResult(OuyaMod mod) {
		parent.activity.mod = mod;
		parent.activity.runOnUiThread(new DetailsRefreshTask(this));
	}

	@Override
	public void onError(int errorCode, String errorText) {
		Log.w(DetailsActivity.logTag, "Error loading local mod: "+ errorText);
	}
}
