/*
 * Dialog button handler that opens PaymentActivity and then finishes CreditCardErrorActivity, so
 * Back from the payment screen does not return to the error.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.DialogInterface;
import android.content.Intent;

class CreditCardErrorPaymentListener implements DialogInterface.OnClickListener {
    final CreditCardErrorActivity activity;

    CreditCardErrorPaymentListener(CreditCardErrorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
