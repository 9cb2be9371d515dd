/*
 * Handles the outcome of a card submission made from CreditCardDialogFragment. Each path first
 * checks that the fragment is still attached. It then makes the dialog cancelable again, resets
 * its buttons and sets paymentCompleted. Success dismisses the dialog. An error keeps the form
 * visible with a message taken from the error code or from server-supplied text. Completion
 * without a result clears the error line and shows the form again.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.view.View;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ResultCallback;

class CreditCardCallback implements ResultCallback {
    final CreditCardDialogFragment fragment;

    CreditCardCallback(CreditCardDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object object) {
        // The cast succeeds only for null or a Void, and the call then goes to the typed overload
        // below.
        onSuccess((Void) object);
    }

    @Override
    public void onError(int errorCode, String message, Bundle optionalData) {
        if (fragment.getActivity() != null) {
            fragment.setCancelable(true);
            fragment.resetButtons();
            String errorMessage = fragment.getString(R.string.credit_card_error_submit);
            // Codes 2013 and 2025 replace the generic submit-failed text, and 2025 also moves
            // focus to the zip field; any other code keeps the generic text.
            switch (errorCode) {
                case 2013:
                    errorMessage = fragment.getString(R.string.ouya_error_2013);
                    break;
                case 2025:
                    errorMessage = fragment.getString(R.string.ouya_error_2025);
                    fragment.zipField.requestFocus();
                    break;
            }
            // Messages in the bundle's error_message array take precedence over any code text and
            // are joined by newlines, so {"A","B"} gives "A\nB". A missing key, a null array or an
            // empty array leaves the earlier text.
            if (optionalData != null && optionalData.containsKey("error_message")) {
                String[] errorMessages = optionalData.getStringArray("error_message");
                if (errorMessages != null && errorMessages.length > 0) {
                    errorMessage = errorMessages[0];
                    for (int i = 1; i < errorMessages.length; i++) {
                        errorMessage += "\n" + errorMessages[i];
                    }
                }
            }
            fragment.errorView.setText(errorMessage);
            fragment.errorView.setVisibility(View.VISIBLE);
            fragment.contentView.setVisibility(View.VISIBLE);
            fragment.progressView.setVisibility(View.GONE);
            fragment.paymentCompleted = true;
        }
    }

    @Override
    public void onComplete() {
        if (fragment.getActivity() != null) {
            fragment.setCancelable(true);
            fragment.resetButtons();
            // The error line is emptied as well as hidden, so text from an earlier error does not
            // reappear.
            fragment.errorView.setText("");
            fragment.errorView.setVisibility(View.GONE);
            fragment.contentView.setVisibility(View.VISIBLE);
            fragment.progressView.setVisibility(View.GONE);
            fragment.paymentCompleted = true;
        }
    }

    public void onSuccess(Void result) {
        if (fragment.getActivity() != null) {
            fragment.setCancelable(true);
            fragment.resetButtons();
            fragment.dismiss();
            fragment.paymentCompleted = true;
        }
    }
}
