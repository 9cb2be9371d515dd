/*
 * Dismisses a VoucherDialog, then restores system UI flags on its PaymentActivity only if the
 * fragment still has one, since getActivity is null once it is detached.
 */
package tv.zalvetra.console.launcher.settings;

class DismissRunnable implements Runnable {

    final VoucherDialog dialog;

    DismissRunnable(VoucherDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
        PaymentActivity paymentActivity = (PaymentActivity) dialog.getActivity();
        if (paymentActivity != null) {
            paymentActivity.applySystemUiFlags();
        }
    }

}
