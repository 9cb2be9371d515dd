/*
 * Copies the current debug flag into BuyNowHelper's logging switch on each config change.
 * BuyNowHelper registers it when the class loads.
 */
package tv.zalvetra.console.launcher.store;

import tv.zalvetra.console.util.ConfigListener;
import tv.zalvetra.console.util.ConfigManager;

final class DebugFlagListener implements ConfigListener {
        @Override
        public void onConfigChanged() {
            BuyNowHelper.debugLogging = ConfigManager.isDebug();
        }
    }
