/*
 * Removes an account in the background: it waits for the removal result and, only on success,
 * posts the logout toast and startup restart to the UI thread; a failure is only logged.
 */
package tv.zalvetra.console.launcher.startup;

import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.util.Log;

final class AccountLogoutRunnable implements Runnable {
    final AccountManagerFuture future;
    final Activity activity;

    AccountLogoutRunnable(final AccountManagerFuture future,
            final Activity activity) {
        this.future = future;
        this.activity = activity;
    }

    @Override
    public void run() {
        Boolean success;
        try {
            // getResult blocks until the removal completes, which is why OobeUtils.logOut runs
            // this on its own thread; any exception counts as a failure.
            success = (Boolean) future.getResult();
        } catch (Exception e) {
            Log.w("OOBEUtils", "Couldn't log out of account.", e);
            success = false;
        }
        if (success) {
            activity.runOnUiThread(new LogoutToastRunnable(this));
        }
    }
}
