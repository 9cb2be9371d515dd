/*
 * Callback interface that hands back a mod once it has been loaded.
 */
package tv.zalvetra.console.launcher.store;

import tv.zalvetra.console.api.content.OuyaMod;

interface ModListener {
	public void onModLoaded(OuyaMod mod);
}
