/*
 * Runs the config step: sends a console-config request through the purchase service, and
 * ServerConsoleConfigCallback handles the answer.
 */
package tv.zalvetra.console.launcher;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.PurchaseServiceConnection;

/**
 * Check CONSOLE_CONFIGS: fetches the server console config, which ServerConsoleConfigCallback
 * saves. The chain does not wait for the answer.
 */
class ConfigSync {
    final ConsoleConfigs config;

    ConfigSync(ConsoleConfigs config) {
        this.config = config;
    }

    void check() {
        try {
            JSONObject request = new JSONObject();
            request.put("path", "/api/v1/console_config");
            PurchaseServiceConnection.getInstance(ConsoleConfigs.currentActivity)
                    .requestPurchases(request, new ServerConsoleConfigCallback(this));
        } catch (JSONException e) {
        }
        // Runs right after the request is sent, so the next check can start before the config
        // arrives.
        config.proceed();
    }
}
