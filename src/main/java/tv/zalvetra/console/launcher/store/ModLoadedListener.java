/*
 * After an uninstall, stores the freshly loaded mod on the details activity and posts a button
 * refresh through the activity's handler.
 */
package tv.zalvetra.console.launcher.store;

import tv.zalvetra.console.api.content.OuyaMod;

class ModLoadedListener implements ModListener {
	final UninstallCallback uninstallCallback;
	
	ModLoadedListener(UninstallCallback uninstallCallback) {
		this.uninstallCallback = uninstallCallback;
	}

	@Override
	public void onModLoaded(OuyaMod mod) {
		// Set before posting, so refreshButtons sees the new mod.
		uninstallCallback.detailsActivity.mod = mod;
		uninstallCallback.detailsActivity.handler.post(new RefreshRunnable(this));
	}
}
