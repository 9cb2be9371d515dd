/*
 * Removes every account of the app's account type on a background thread. It then shows a toast
 * with how many removals succeeded and how many failed.
 */
package tv.zalvetra.console.launcher.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class DeleteAccountsTask extends AsyncTask<Void, Void, Void> {

    int removedCount = 0;
    int failedCount = 0;
    final ManageActivity activity;

    DeleteAccountsTask(ManageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        AccountManager mgr = AccountManager.get(activity);
        Account[] accountList = mgr.getAccountsByType("tv.zalvetra.account.v1");
        List<AccountManagerFuture<Boolean>> removers = new ArrayList<AccountManagerFuture<Boolean>>();
        // All removals are started before any result is read, so they can proceed side by side.
        // getResult then blocks this background thread for each one in turn.
        for (Account a : accountList) {
            removers.add(mgr.removeAccount(a, null, null));
        }
        for (AccountManagerFuture<Boolean> remover : removers) {
            boolean removed = false;
            // Any exception leaves removed false, so cancelled, I/O and authenticator failures all
            // count as failed.
            try {
                removed = remover.getResult();
            } catch (OperationCanceledException ignore) {
                // Defaults to failed
            } catch (IOException ignore) {
                // Defaults to failed
            } catch (AuthenticatorException ignore) {
                // Defaults to failed
            }
            if (removed) {
                removedCount++;
            } else {
                failedCount++;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        super.onPostExecute(param);
        // With 3 accounts where one fails, the toast reads "Removed 2 account(s)! Failed to remove
        // 1 account(s)!". With no accounts it reads "Removed 0 account(s)!".
        String msg = "Removed " + removedCount + " account(s)!";
        if (failedCount > 0) {
            msg += " Failed to remove " + failedCount + " account(s)!";
        }
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }
}
