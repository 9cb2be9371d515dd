/*
 * Closes the password dialog on click; the button is disabled while a login runs, so this only
 * fires between attempts.
 */
package tv.zalvetra.console.launcher.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final PasswordDialogFragment dialog;

    CancelClickListener(PasswordDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
