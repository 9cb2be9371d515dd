/*
 * Positive-button handler for the wallet-switch prompt that resubmits the entered code with
 * surrender set to true.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.DialogInterface;

class VoucherOkListener implements DialogInterface.OnClickListener {
    final VoucherDialog2 dialog;

    VoucherOkListener(final VoucherDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface d, final int w) {
        dialog.submit(true);
    }
}
