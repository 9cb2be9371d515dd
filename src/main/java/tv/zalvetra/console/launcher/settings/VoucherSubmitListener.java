/*
 * Submit-button handler that sends the entered code with surrender false; the switch prompt's OK
 * sends true.
 */
package tv.zalvetra.console.launcher.settings;

import android.view.View;

class VoucherSubmitListener implements View.OnClickListener {
    final VoucherDialog2 dialog;

    VoucherSubmitListener(final VoucherDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        dialog.submit(false);
    }
}
