package tv.zalvetra.console.launcher.settings;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import java.io.IOException;

/**
 * Second step after AuthTokenCallback: a token opens account management, no token shows the
 * no-accounts dialog.
 */
class AccountCheckCallback implements AccountManagerCallback<Bundle> {

    final ManageActivity activity;

    AccountCheckCallback(ManageActivity activity) {
        this.activity = activity;
    }

    /*
     * Navigates to our manage account activity if an auth token was returned.
     * Lets the user know there are no accounts if the token does not exist.
     */
    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        if (future.isCancelled()) {
            // Don't open anything, don't do anything
            activity.applySystemUiFlags();
        } else {
            try {
                Bundle result = future.getResult();
                // Only the token's presence matters; its value is not read.
                if (result.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                    activity.openManageAccount();
                } else {
                    activity.showNoAccountsDialog();
                }
            } catch (OperationCanceledException e) {
                // Don't open anything, don't do anything
                activity.applySystemUiFlags();
            } catch (IOException e) {
                // We'll just error out
                activity.showError(e.getMessage());
            } catch (AuthenticatorException e) {
                // We'll just error out
                activity.showError(e.getMessage());
            }
        }
    }
}
