/*
 * Delayed job that ConfigFileObserver posts after deletion; running it reloads the properties and
 * notifies listeners.
 */
package tv.zalvetra.console.util;

import android.util.Log;

class ConfigReloadTask implements Runnable {

    final ConfigFileObserver observer;

    ConfigReloadTask(ConfigFileObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        Log.d(ConfigManager.TAG, "Reloading config after delete...");
        ConfigManager.loadProperties(true);
    }
}
