/*
 * Handles the result of adding an existing account from the create-user prompt. Success moves to
 * the UI thread and goes on to console registration. An error opens the confirm-email screen, or
 * removes the stored accounts of this type and shows an invalid-login alert, or shows a toast with
 * the code and message.
 */
package tv.zalvetra.console.launcher.startup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.widget.Toast;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.BaseCallback;
import tv.zalvetra.console.launcher.settings.ConfirmEmailActivityIntent;
import tv.zalvetra.console.ui.OuyaAlertBuilder;

class AccountLoginCallback extends BaseCallback<Void> {
    
    final CreateUserPromptActivity activity;
    
    AccountLoginCallback(CreateUserPromptActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onSuccess(Void result) 
    {
        activity.runOnUiThread(new ReturnToPromptRunnable(this));
    }
    
    @Override
    public void onError(int errorCode, String errorMessage, Bundle optionalData) 
    {
        // Codes other than 2001, 2010 included, also reach the toast in the else branch below.
        if (errorCode == 2010) {
            activity.startActivity(new ConfirmEmailActivityIntent(activity, null, R.string.email_not_confirmed));
        }
        
        if (errorCode == 2001) {
            AccountManager accountManager = AccountManager.get(activity);
            // Removes every account of this type from the device; each removal runs
            // asynchronously, with no callback or handler.
            Account[] accounts = accountManager.getAccountsByType("tv.zalvetra.account.v1");
            for (Account account : accounts) {
                accountManager.removeAccount(account, null, null);
            }
            OuyaAlertBuilder builder = new OuyaAlertBuilder(activity);
            builder.setMessage(R.string.invalid_login).setPositiveButton(android.R.string.ok, null).show();
        } else {
            Toast.makeText(
                    activity,
                    String.format(
                            activity.getString(R.string.invalid_login_with_error),
                            errorCode,
                            errorMessage), Toast.LENGTH_LONG).show();
        }
    }
}
