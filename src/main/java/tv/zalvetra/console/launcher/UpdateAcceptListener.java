/*
 * Accept action of the system update dialog. It logs, records an optional_update_accepted metric
 * with its source, and opens the update screen, which is skipped while that activity is not
 * resumed. It then lets the given status check proceed, if one was supplied.
 */
package tv.zalvetra.console.launcher;

import android.app.Activity;
import android.util.Log;

import tv.zalvetra.metrics.MetricsLogger;

final class UpdateAcceptListener implements UpdateCallback {
    final Activity activity;
    final String source;
    final ConsoleConfigs checker;

    UpdateAcceptListener(Activity _activity, String _source, ConsoleConfigs configs) {
        activity = _activity;
        source = _source;
        checker = configs;
    }

    @Override
    public void onUpdateAction() {
        Log.d("StatusChecks", "OSU dialog: starting update");
        MetricsLogger.logMetric(activity, "optional_update_accepted", "source", source);
        SystemUpdateDialogs.openUpdateScreen(activity);
        if (checker != null) {
            checker.proceed();
        }
    }

}
