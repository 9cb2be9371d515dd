/*
 * Click handler that passes the activity's email, read at click time, to the purchase service's
 * fetchReceipt with a callback that reports the sent email.
 */
package tv.zalvetra.console.launcher.settings;

import android.view.View;

class ResendEmailClickListener implements View.OnClickListener {

    final ConfirmEmailActivity activity;

    ResendEmailClickListener(ConfirmEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.purchaseService.fetchReceipt(activity.email,
                new ResendEmailCallback(this));
    }

}
