package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.widget.Toast;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ResultCallback;

/**
 * Ends the registration screen on the API result: success sets result 1, while an error or
 * completion without success shows a toast and sets result 0. Each path finishes the activity.
 */
class RegisterConsoleCallback
        implements ResultCallback {
    final RegisterConsole activity;

    RegisterConsoleCallback(RegisterConsole a) {
        activity = a;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to Void, so it is expected to be null.
        onRegistered((Void) result);
    }

    public void onRegistered(Void void1) {
        activity.setResult(1);
        activity.finish();
    }

    @Override
    public void onError(int errorCode, String errorMessage, Bundle bundle) {
        // The failure text is filled with the error code and message; duration 1 is
        // Toast.LENGTH_LONG.
        Toast toast = Toast.makeText(activity.getApplicationContext(), String.format(activity.getString(R.string.console_register_failure_with_error),
                errorCode, errorMessage), 1);
        toast.show();
        activity.setResult(0);
        activity.finish();
    }

    @Override
    public void onComplete() {
        // Completion arriving here is reported as a cancelled registration.
        Toast toast = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.console_register_cancelled), 1);
        toast.show();
        activity.setResult(0);
        activity.finish();
    }
}
