/*
 * Callback interface with one no-argument method, onChanged, for implementers.
 */
package tv.zalvetra.console.launcher.settings;

public interface SettingsListener {
    void onChanged();
}
