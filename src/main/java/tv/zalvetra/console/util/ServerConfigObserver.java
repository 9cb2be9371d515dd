/*
 * Watches the server JSON file, and whenever a writer closes it, re-parses it into system
 * properties and notifies ConfigManager's listeners.
 */
package tv.zalvetra.console.util;

import android.os.FileObserver;

final class ServerConfigObserver extends FileObserver {

    ServerConfigObserver(String path) {
        super(path);
    }

    @Override
    public void onEvent(int event, String path) {
        switch (event) {
            case FileObserver.CLOSE_WRITE:
                // The server config file has been written
                ConfigManager.reloadServerConfig(true);
                break;
        }
    }
}
