package tv.zalvetra.console.launcher.settings;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import java.io.IOException;

class AuthTokenCallback implements AccountManagerCallback<Bundle> {

    final ManageActivity activity;

    AuthTokenCallback(ManageActivity activity) {
        this.activity = activity;
    }

    /*
     * Invalidates the existing auth token and requests a new one. If no auth
     * token is returned, the no-accounts dialog is shown instead. Errors are
     * shown to the user.
     */
    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        // A cancelled request opens nothing and only reapplies the system UI flags.
        if (future.isCancelled()) {
            // Don't open anything
            activity.applySystemUiFlags();
        } else {
            try {
                Bundle result = future.getResult();
                // Invalidating first makes the follow-up request fetch a fresh token instead of
                // the cached one.
                if (result.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                    String authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
                    activity.accountManager.invalidateAuthToken("tv.zalvetra.account.v1", authToken);
                    // Only the first account is checked; accounts must hold at least one.
                    activity.accountManager.getAuthToken(activity.accounts[0],
                            "tv.zalvetra.account.v1", null, activity, new AccountCheckCallback(
                                    activity), null);
                } else {
                    activity.showNoAccountsDialog();
                }
            } catch (OperationCanceledException e) {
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
