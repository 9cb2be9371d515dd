/*
 * Pairs an app's store description with an enabled flag. Both fields are package-private and are
 * set only by the constructor.
 */
package tv.zalvetra.console.launcher.store;

import tv.zalvetra.console.api.store.AppDescription;

public class AppEntry {
    AppDescription description;
    boolean enabled;
    
    public AppEntry(AppDescription description, boolean enabled) {
        this.description = description;
        this.enabled = enabled;
    }
}
