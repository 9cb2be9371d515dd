/*
 * Closes the age-gate dialog on click without setting a rating; the dialog's own dismiss handling
 * then runs.
 */
package tv.zalvetra.console.launcher.ui;

import android.view.View;

class AgeGateCancelListener implements View.OnClickListener {
    final AgeGateDialogFragment dialog;

    AgeGateCancelListener(AgeGateDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
