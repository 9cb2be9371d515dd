/*
 * Callback that BuryManager invokes with an app's uuid after that app's buried state toggles.
 */
package tv.zalvetra.console.launcher.store;

public interface BuryListener {
    public void onBuryChanged(String uuid);
}
