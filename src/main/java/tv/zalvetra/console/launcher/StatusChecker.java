/*
 * Runs the system-update check for ConsoleConfigs. check stops and posts a LoginErrorRunnable to
 * ConsoleConfigs.handler when ApiSession reports no login; otherwise run works on its own thread,
 * asks SystemUpdateUtils for an update, and then either posts the update-dialog runnable or
 * proceeds at once. proceed hands control back to config.proceed.
 */
package tv.zalvetra.console.launcher;

import android.app.Activity;
import android.util.Log;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.util.PendingValue;
import tv.zalvetra.console.util.SystemUpdateUtils;
import tv.zalvetra.console.util.UpdateResultCallback;

/**
 * Check SYSTEM_UPDATES: a signed-out console goes to setup; otherwise the system updater is asked
 * for an update, and a pending one shows the update dialog, whose answer proceeds.
 */
class StatusChecker implements Runnable {
    final ConsoleConfigs config;

    StatusChecker(ConsoleConfigs config) {
        this.config = config;
    }

    void check() {
        if (!ApiSession.getInstance().isLoggedIn()) {
            ConsoleConfigs.handler.post(new LoginErrorRunnable(this));
            return;
        }
        new Thread(this, "StatusChecker").start();
    }

    @Override
    public void run() {
        boolean pending = false;
        Activity activity = ConsoleConfigs.currentActivity;
        try {
            PendingValue update = SystemUpdateUtils.checkForUpdate(activity, false, false,
                    R.string.update_download_title, R.string.update_download_description,
                    new UpdateResultCallback());
            // Pending means the update is active or carries an expiry time; a null result means
            // none.
            pending = update != null && (update.active || update.expiresAt != null);
        } catch (Exception e) {
            Log.e("StatusChecks", "System update check failed: " + e);
        }
        SystemUpdateDialogs.updateDialogShown = pending;
        if (pending) {
            ConsoleConfigs.handler.post(new SystemUpdateCheckRunnable(this));
        } else {
            proceed();
        }
    }

    void proceed() {
        config.proceed();
    }
}
