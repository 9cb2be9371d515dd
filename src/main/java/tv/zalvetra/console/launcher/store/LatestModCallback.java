/*
 * Forwards the outcome of a single-mod lookup. A found mod goes to the ModListener. An error is
 * only logged under the details activity's tag, and the listener is not called.
 */
package tv.zalvetra.console.launcher.store;

import android.util.Log;

import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.api.content.SingleResultListener;

class LatestModCallback extends SingleResultListener {
	final DetailsActivity activity;
	final ModListener callback;
	
	LatestModCallback(final DetailsActivity activity, final ModListener callback) {
		this.activity = activity;
		this.callback = callback;
	}
	
	@Override
	public void onResult(final OuyaMod mod) {
		callback.onModLoaded(mod);
	}
	
	@Override
	public void onError(final int errorCode, final String reason) {
		Log.e(DetailsActivity.logTag, "Getting latest failed: " + reason);
	}
}
