/*
 * Callback run when ConfigManager notifies listeners after an alerting reload.
 */
package tv.zalvetra.console.util;

public interface ConfigListener {
    public void onConfigChanged();
}
