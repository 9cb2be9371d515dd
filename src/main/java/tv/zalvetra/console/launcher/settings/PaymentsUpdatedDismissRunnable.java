package tv.zalvetra.console.launcher.settings;

/**
 * Closes the payments dialog, then restores the system UI flags on the host, which must be a
 * PaymentActivity.
 */
class PaymentsUpdatedDismissRunnable
        implements Runnable {
    final PaymentsUpdatedDialogFragment dialog;

    PaymentsUpdatedDismissRunnable(PaymentsUpdatedDialogFragment a) {
        dialog = a;
    }

    @Override
    public void run() {
        dialog.dismiss();
        PaymentActivity paymentActivity = (PaymentActivity)dialog.getActivity();
        // getActivity is null once the fragment is detached, and the flags are then skipped.
        if (paymentActivity != null) {
            paymentActivity.applySystemUiFlags();
        }
    }
}
