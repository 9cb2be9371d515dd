/*
 * One of the ConsoleConfigs checks: if the system version is known and differs from the one saved
 * in launcher_prefs, it posts an UpdateNotesRunnable with the prefs and version to
 * ConsoleConfigs.handler. Control returns through config.proceed at once either way.
 */
package tv.zalvetra.console.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import tv.zalvetra.console.util.ConfigManager;

/**
 * Check UPDATE_NOTES: shows the update notes once for each system version.
 */
class UpdateNotesController {
    final ConsoleConfigs config;

    UpdateNotesController(ConsoleConfigs config) {
        this.config = config;
    }

    void check() {
        String version = ConfigManager.getOuyaVersion();
        SharedPreferences prefs = ConsoleConfigs.currentActivity.getSharedPreferences("launcher_prefs",
                Context.MODE_PRIVATE);
        if (version != null && !version.equals(prefs.getString("last_update_notes_version", null))) {
            ConsoleConfigs.handler.post(new UpdateNotesRunnable(this, prefs, version));
        }
        config.proceed();
    }
}
