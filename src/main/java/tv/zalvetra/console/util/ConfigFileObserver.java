/*
 * Watches the properties file on FileObserver's own thread. A finished write reloads configuration
 * at once. Deletion stops the watch and schedules a reload on the main thread half a second later.
 */
package tv.zalvetra.console.util;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

final class ConfigFileObserver extends FileObserver {

    ConfigFileObserver(String path) {
        super(path);
    }

    @Override
    public void onEvent(int event, String path) {
        switch (event) {
            case FileObserver.DELETE_SELF:
                // ouya_config.properties was deleted: stop watching and reload the config after a short delay
                stopWatching();
                (new Handler(Looper.getMainLooper())).postDelayed(new ConfigReloadTask(this), 500);
                break;
            case FileObserver.CLOSE_WRITE:
                // The properties file has been written
                ConfigManager.loadProperties(true);
                break;
        }
    }
}
