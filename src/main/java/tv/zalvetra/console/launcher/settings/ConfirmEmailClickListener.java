/*
 * Click listener that only calls applySystemUiFlags on the email-confirmation activity, whatever
 * view was clicked.
 */
package tv.zalvetra.console.launcher.settings;

import android.view.View;

class ConfirmEmailClickListener implements View.OnClickListener {

    final ConfirmEmailActivity activity;

    ConfirmEmailClickListener(ConfirmEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.applySystemUiFlags();
    }

}
