/*
 * Cancel handler for the wallet-switch prompt. When the prompt is cancelled with back, it restores
 * the voucher form if the fragment is still attached.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.DialogInterface;

class VoucherCancelListener implements DialogInterface.OnCancelListener {
    final VoucherDialog2 dialog;

    VoucherCancelListener(final VoucherDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(final DialogInterface dialog2) {
        if (dialog.getActivity() != null) {
            dialog.showContent();
        }
    }
}
