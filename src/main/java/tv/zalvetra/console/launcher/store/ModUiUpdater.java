/*
 * Applies a loaded mod: it stores it, disables the download button, starts tracking the mod
 * against the activity and redraws the buttons. The mod is set first so the redraw sees it.
 */
package tv.zalvetra.console.launcher.store;

import tv.zalvetra.console.api.content.OuyaMod;

class ModUiUpdater implements Runnable {
	final ModResultHandler parent;
	final OuyaMod mod;

	ModUiUpdater(ModResultHandler parent, OuyaMod mod) {
		this.parent = parent;
		this.mod = mod;
	}

	@Override
	public void run() {
		parent.activity.mod = mod;
		parent.activity.downloadButton.setEnabled(false);
		mod.startTracking(parent.activity);
		parent.activity.refreshButtons();
	}
}
