/*
 * Shows the password dialog's forgot-password notice on click; the password dialog itself stays
 * open.
 */
package tv.zalvetra.console.launcher.ui;

import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener {
    final PasswordDialogFragment dialog;
    ForgotPasswordClickListener(PasswordDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.showForgotPasswordDialog();
    }
}
