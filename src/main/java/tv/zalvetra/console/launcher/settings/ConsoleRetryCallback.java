/*
 * Follow-up callback for the subscription fetch that is started on error 2000. Success calls
 * applySystemUiFlags on the confirmation activity, an error shows a toast with the code and
 * message, and completion does nothing.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.widget.Toast;

import tv.zalvetra.console.api.ResultCallback;

class ConsoleRetryCallback implements ResultCallback<Void> {
    final ConsoleRegisterCallback parent;

    ConsoleRetryCallback(ConsoleRegisterCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Void result) {
        onRegisterSucceeded(result);
    }

    @Override
    public void onError(int errCode, String error, Bundle optionalData) {
        Toast.makeText(parent.activity, "Console registration failed (error code "
                + errCode + ": " + error + ")",
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onComplete() {
    }

    public void onRegisterSucceeded(Void result) {
        // This class holds no activity of its own, so it reaches the activity through the parent
        // callback.
        parent.activity.applySystemUiFlags();
    }
}
