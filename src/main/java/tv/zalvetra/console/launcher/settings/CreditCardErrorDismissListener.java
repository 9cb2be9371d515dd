/*
 * Dialog button handler that closes CreditCardErrorActivity by finishing it, whichever button
 * triggered the click.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.DialogInterface;

class CreditCardErrorDismissListener implements DialogInterface.OnClickListener {
    final CreditCardErrorActivity activity;

    CreditCardErrorDismissListener(CreditCardErrorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
