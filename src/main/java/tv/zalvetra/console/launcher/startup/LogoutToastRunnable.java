/*
 * Runs on the UI thread after an account removal succeeds: it shows the logged-out toast, then
 * passes the same activity to OobeUtils.finishStartup, which restarts the OOBE and finishes it.
 */
package tv.zalvetra.console.launcher.startup;

import android.widget.Toast;

import tv.zalvetra.console.R;

class LogoutToastRunnable implements Runnable {
    final AccountLogoutRunnable logoutTask;

    LogoutToastRunnable(AccountLogoutRunnable logoutTask) {
        this.logoutTask = logoutTask;
    }

    @Override
    public void run() {
        Toast.makeText(logoutTask.activity, logoutTask.activity.getString(R.string.logged_out), Toast.LENGTH_SHORT).show();
        OobeUtils.finishStartup(logoutTask.activity);
    }
}
