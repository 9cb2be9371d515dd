/*
 * On a login failure, shows a long toast made of two string resources on separate lines, then
 * starts OOBE from home on ConsoleConfigs.currentActivity. Toast.makeText needs a Looper thread,
 * such as the UI thread.
 */
package tv.zalvetra.console.launcher;

import android.widget.Toast;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.startup.OobeUtils;

class LoginErrorRunnable implements Runnable {
    final StatusChecker owner;

    LoginErrorRunnable(StatusChecker statusChecker) {
        owner = statusChecker;
    }

    @Override
    public void run() {
        String message = ConsoleConfigs.currentActivity.getString(R.string.ouya_error_2001) + "\n"
                + ConsoleConfigs.currentActivity.getString(R.string.please_log_in);
        Toast reason = Toast.makeText(ConsoleConfigs.currentActivity, message, Toast.LENGTH_LONG);
        reason.show();
        OobeUtils.startOobeFromHome(ConsoleConfigs.currentActivity);
    }
}
