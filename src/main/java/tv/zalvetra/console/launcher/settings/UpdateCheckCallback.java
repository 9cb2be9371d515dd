/*
 * Progress callback for the update check. It marks the shared result as failed on any status
 * change and on finish, then lets the base class handle the event.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;

import tv.zalvetra.console.util.UpdateResultCallback;

class UpdateCheckCallback extends UpdateResultCallback {
    final UpdateChecker checker;
    final UpdateCheckResult result;

    UpdateCheckCallback(UpdateChecker checker, UpdateCheckResult result) {
        this.checker = checker;
        this.result = result;
    }

    @Override
    public void onStatusChanged(int status, String message, Bundle data) {
        result.failed = true;
        super.onStatusChanged(status, message, data);
    }

    @Override
    public void onFinished() {
        result.failed = true;
        super.onFinished();
    }
}
