/*
 * Listener base for store events in which every method is an empty default, so a subclass
 * overrides only the events it needs. Being abstract, it cannot be created directly.
 */
package tv.zalvetra.console.launcher.store;

import android.net.Uri;

import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.store.adapter.ModTileData;

public abstract class StoreEventAdapter {
    public void onStatusChanged(String packageName, int statusType) { }
    public void onStatusFlagChanged(String packageName, boolean allowLaunch, int statusFlags) { }
    public void onAppUpdated(AppDescription desc, boolean rebuildAppList, Integer tileNumber) { }    
    public void onUriHandled(Uri uri, String phase, String packageName) { }
    public void onModTileChanged(ModTileData mod, boolean installed) { }
    public void onStop() { }
    public void onStart() { }
    public void onClear() { }
}
