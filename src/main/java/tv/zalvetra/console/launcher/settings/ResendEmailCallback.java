/*
 * Callback for the request that resends the confirmation email. Success shows an alert saying the
 * email was sent, with an OK button that only closes it. Errors and completion are ignored, so a
 * failed request shows nothing.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.ui.OuyaAlertBuilder;

class ResendEmailCallback implements ResultCallback<Void> {

    final ResendEmailClickListener listener;

    ResendEmailCallback(ResendEmailClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Void result) {
        onEmailSent(result);
    }

    @Override
    public void onError(int errCode, String error, Bundle optionalData) {
    }

    @Override
    public void onComplete() {
    }

    public void onEmailSent(Void result) {
        new OuyaAlertBuilder(listener.activity).setMessage(
                "Confirmation email has been sent.").setPositiveButton(
                R.string.ok, null).show();
    }
}
