/*
 * Handles the confirm button of a dialog on the create-user screen. It shows an indeterminate
 * progress dialog, then asks the purchase service to save the user info. The callback it passes
 * gets both this listener, which gives it the activity, and the dialog, so it can dismiss that
 * dialog and report back.
 */
package tv.zalvetra.console.launcher.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.ui.ProgressDialogFactory;

class CreateAccountClickListener implements DialogInterface.OnClickListener {
    
    final CreateUserActivity activity;
    
    CreateAccountClickListener(CreateUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        ProgressDialog pd = ProgressDialogFactory.createProgressDialog(
                activity,
                activity.getString(R.string.please_wait),
                activity.getString(R.string.contacting_servers),
                true);
        activity.purchaseService.saveUserInfo(
                activity.clearCurrentActivity(),
                false,
                new CreateAccountCallback(this, activity, pd));
    }
}
