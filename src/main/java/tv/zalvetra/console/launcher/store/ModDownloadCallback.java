/*
 * Mod listener for the details activity that refreshes every mod once it finishes loading.
 */
package tv.zalvetra.console.launcher.store;

import tv.zalvetra.console.api.content.OuyaMod;

class ModDownloadCallback implements ModListener {
    final DetailsActivity activity;
    
    ModDownloadCallback(DetailsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onModLoaded(OuyaMod mod) {
        // Flags each mod as it loads.
        mod.refresh();
    }
}
