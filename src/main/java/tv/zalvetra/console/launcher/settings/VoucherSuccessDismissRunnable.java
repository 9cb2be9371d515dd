package tv.zalvetra.console.launcher.settings;

/**
 * Dismisses the voucher dialog when its timer fires and restores the system UI flags on the host
 * PaymentActivity.
 */
class VoucherSuccessDismissRunnable
        implements Runnable {
    final VoucherSuccessDialogFragment dialog;

    VoucherSuccessDismissRunnable(VoucherSuccessDialogFragment a) {
        dialog = a;
    }

    @Override
    public void run() {
        // Skips everything when the fragment is not attached, for example if it was never shown or
        // was already removed.
        if (!dialog.isAdded()) {
            return;
        }
        dialog.dismiss();
        PaymentActivity paymentActivity = (PaymentActivity) dialog.getActivity();
        if (paymentActivity != null) {
            paymentActivity.applySystemUiFlags();
        }
    }
}
