/*
 * Runnable that refreshes the details activity's buttons, reaching the activity through the mod
 * callback and response callback chain.
 */
package tv.zalvetra.console.launcher.store;

class DetailsRefreshTask implements Runnable {
	final LocalModCallback parent;

	DetailsRefreshTask(LocalModCallback parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.parent.activity.refreshButtons();
	}
}
