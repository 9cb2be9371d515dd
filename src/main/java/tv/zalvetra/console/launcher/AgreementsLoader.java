/*
 * Runs the agreements step of the launcher's status checks: when agreements are enabled it sends
 * an agreements request through the purchase service, and hands the answer to AgreementsCallback.
 */
package tv.zalvetra.console.launcher;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.util.ConfigManager;

/**
 * Check AGREEMENTS: asks the store for the agreements the user has accepted; AgreementsCallback
 * prompts for any that are out of date.
 */
class AgreementsLoader {
    final ConsoleConfigs config;

    AgreementsLoader(ConsoleConfigs config) {
        this.config = config;
    }

    void check() {
        // With agreements disabled, the chain moves straight on to the next due check.
        if (!ConfigManager.isAgreementsEnabled()) {
            proceed();
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("path", "/api/v1/agreements");
            // No proceed call follows the request, so the chain waits until something calls
            // proceed on this loader, such as the callback it was given.
            PurchaseServiceConnection.getInstance(ConsoleConfigs.currentActivity)
                    .requestPurchases(request, new AgreementsCallback(this));
        } catch (JSONException e) {
            // If the request JSON cannot be built, the step is skipped rather than stalling the
            // chain.
            proceed();
        }
    }

    void proceed() {
        config.proceed();
    }
}
