/*
 * Routes account menu selections by view id. Payment info opens PaymentActivity, parental controls
 * shows a password dialog for the current account, and log out calls the activity's
 * clearCurrentActivity.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.Intent;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.ui.MenuItemSelectionListener;
import tv.zalvetra.console.launcher.ui.PasswordDialogFragment;
import tv.zalvetra.console.widgets.OuyaTextView;

class AccountMenuClickListener implements MenuItemSelectionListener {

    final ManageAccountActivity activity;

    AccountMenuClickListener(ManageAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(OuyaTextView button) {
        switch (button.getId()) {
        case R.id.payment_info_button:
            Intent paymentIntent = new Intent(activity, PaymentActivity.class);
            activity.startActivity(paymentIntent);
            break;
        case R.id.parental_controls_button:
            // accountName stays null until UserInfoCallback sets it, so selecting parental
            // controls before then does nothing.
            if (activity.accountName != null) {
                PasswordDialogFragment pdf = PasswordDialogFragment.newInstance(activity.accountName);
                pdf.show(activity.getFragmentManager(), "dialog");
            }
            break;
        case R.id.log_out_button:
            activity.clearCurrentActivity();
            break;
        }
    }
}
