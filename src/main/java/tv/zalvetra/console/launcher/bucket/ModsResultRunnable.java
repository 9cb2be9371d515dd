/*
 * Runs on the UI thread and passes the mod list to the owning callback's activity, which rebuilds
 * its tiles from it.
 */
package tv.zalvetra.console.launcher.bucket;

import java.util.List;

class ModsResultRunnable implements Runnable {
	ModsCallback owner;
	List mods;
	
	public ModsResultRunnable(ModsCallback owner, List mods) {
		this.owner = owner;
		this.mods = mods;
	}
	
	@Override
	public void run() {
		owner.activity.showMods(owner.activity, mods);
	}
}
