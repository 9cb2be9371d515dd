/*
 * Handles the result of registering the console for the email-confirmation screen. Success marks
 * the account as kept, opens the home screen and closes the current one. Error 2000 starts a
 * subscription fetch with a retry callback, error 2010 shows a confirmation-needed alert, and any
 * other code shows a toast. Completion is routed through the 2010 path.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.launcher.home.HomeActivity;
import tv.zalvetra.console.ui.OuyaAlertBuilder;

class ConsoleRegisterCallback implements ResultCallback<Void> {
    final ConfirmEmailActivity activity;

    ConsoleRegisterCallback(ConfirmEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void result) {
        onRegistered(result);
    }

    @Override
    public void onError(int errCode, String error, Bundle optionalData) {
        if (errCode == 2000) {
            activity.purchaseService.fetchSubscriptions(
                    new ConsoleRetryCallback(this));
        } else if (errCode == 2010) {
            new OuyaAlertBuilder(activity).setMessage(
                    activity.getString(R.string.account_needs_confirmation))
                                          .setPositiveButton(
                                                  R.string.ok,
                                                  new EmailNotConfirmedListener(this, optionalData))
                                          .show();
        } else {
            Toast.makeText(activity,
                           "Could not register console (error " + errCode + ": "
                               + error + ")", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onComplete() {
        // Passing Bundle.EMPTY makes the alert's listener skip reading an email address.
        onError(2010, "", Bundle.EMPTY);
    }

    public void onRegistered(Void result) {
        activity.keepAccount = true;
        activity.startActivity(new Intent(activity,
                                          HomeActivity.class));
        // Finishing removes the confirmation screen from the back stack, so back from home does
        // not return to it.
        activity.finish();
    }
}
