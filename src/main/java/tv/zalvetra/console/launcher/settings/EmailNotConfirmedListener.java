/*
 * OK-button handler for the confirmation-needed alert. It shows the not-confirmed message and can
 * fill in an email address.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.DialogInterface;
import android.os.Bundle;

import tv.zalvetra.console.R;

class EmailNotConfirmedListener implements DialogInterface.OnClickListener {
    final ConsoleRegisterCallback parent;
    final Bundle bundle;

    EmailNotConfirmedListener(final ConsoleRegisterCallback parent, final Bundle bundle) {
        this.parent = parent;
        this.bundle = bundle;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        parent.activity.messageView.setText(R.string.email_not_confirmed);
        // An empty bundle, such as Bundle.EMPTY from onComplete, skips the lookup; otherwise the
        // first EMAIL_ADDRESS entry is used.
        if (!bundle.isEmpty()) {
            parent.activity.setEmail(bundle.getStringArray("EMAIL_ADDRESS")[0]);
        }
    }
}
