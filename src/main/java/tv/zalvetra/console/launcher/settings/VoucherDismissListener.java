/*
 * Negative-button handler for the wallet-switch prompt. It returns the voucher dialog to its entry
 * form if the dialog is still attached.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.DialogInterface;

class VoucherDismissListener implements DialogInterface.OnClickListener {
    final VoucherDialog2 dialog;

    VoucherDismissListener(final VoucherDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog2, final int which) {
        if (dialog.getActivity() != null) {
            dialog.showContent();
        }
    }
}
