/*
 * Button handler for the offline notice. It lets the status check that raised the dialog proceed,
 * if there is one, and then finishes the activity when asked to.
 */
package tv.zalvetra.console.launcher;

import android.app.Activity;
import android.content.DialogInterface;

final class OfflineDialogListener implements DialogInterface.OnClickListener {
    final ConsoleConfigs checker;
    final boolean finishOnOk;
    final Activity activity;

    OfflineDialogListener(ConsoleConfigs configs, boolean finish, Activity _activity) {
        checker = configs;
        finishOnOk = finish;
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (checker != null) {
            checker.proceed();
        }
        if (finishOnOk) {
            activity.finish();
        }
    }

}
