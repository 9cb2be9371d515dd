package tv.zalvetra.download;

import tv.zalvetra.console.util.ConfigListener;
import tv.zalvetra.console.util.ConfigManager;

/**
 * Refreshes the debug logging flag when the configuration changes.
 */
final class DebugFlagListener implements ConfigListener
{
    @Override
    public void onConfigChanged()
    {
        // Keeps the flag current after each configuration change.
        AppDownloadManager.debugLogging = ConfigManager.isDebug();
    }
}
