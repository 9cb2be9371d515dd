/*
 * Handles the server console config reply. The JSON string is saved through ConfigManager, and
 * then a CONFIG_CHANGED broadcast is sent from the current activity so that receivers learn of the
 * change. Errors only log, leaving the saved config as it was.
 */
package tv.zalvetra.console.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import tv.zalvetra.console.api.BaseCallback;
import tv.zalvetra.console.util.ConfigManager;

class ServerConsoleConfigCallback extends BaseCallback {
    final ConfigSync owner;

    ServerConsoleConfigCallback(ConfigSync configSync) {
        owner = configSync;
    }

    @Override
    public void onSuccess(Object result) {
        writeServerConfig((String) result);
    }

    public void writeServerConfig(String json) {
        Log.d("StatusChecks", "Writing new server console config");
        // Saved before the broadcast below is sent.
        ConfigManager.saveServerConfig(json);

        Intent intent = new Intent("tv.zalvetra.console.util.CONFIG_CHANGED");
        ConsoleConfigs.currentActivity.sendBroadcast(intent);
    }

    @Override
    public void onError(int errCode, String errMessage, Bundle optionalData) {
        Log.e("StatusChecks", "Error querying server console config, code: " + errCode
                + " message: " + errMessage);
    }
}
