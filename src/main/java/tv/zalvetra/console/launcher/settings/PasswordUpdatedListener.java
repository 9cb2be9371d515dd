/*
 * Dialog button listener that finishes the activity held by the password-update callback, closing
 * the screen after the confirmation alert.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.DialogInterface;

class PasswordUpdatedListener implements DialogInterface.OnClickListener {
    final PasswordUpdateCallback callback;

    PasswordUpdatedListener(PasswordUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.activity.finish();
    }
}
