/*
 * Passes a loaded mod to the activity's handler, so ModUiUpdater applies it on that handler's
 * thread.
 */
package tv.zalvetra.console.launcher.store;

import tv.zalvetra.console.api.content.OuyaMod;

class ModResultHandler implements ModListener {
	final DetailsActivity activity;

	ModResultHandler(DetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onModLoaded(final OuyaMod mod) {
		activity.handler.post(new ModUiUpdater(this, mod));
	}
}
