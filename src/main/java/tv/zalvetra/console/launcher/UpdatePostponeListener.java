/*
 * Postpone action of the system update dialog. It logs, records an optional_update_postponed
 * metric with its source, lets the given status check proceed if one was supplied, and finishes
 * the activity when finishOnPostpone is set. proceed is called before finish.
 */
package tv.zalvetra.console.launcher;

import android.app.Activity;
import android.util.Log;

import tv.zalvetra.metrics.MetricsLogger;

final class UpdatePostponeListener implements UpdateCallback {

    final Activity activity;
    final String source;
    final ConsoleConfigs checker;
    final boolean finishOnPostpone;

    UpdatePostponeListener(Activity _activity, String _source, ConsoleConfigs configs, boolean finish) {
        activity = _activity;
        source = _source;
        checker = configs;
        finishOnPostpone = finish;
    }

    @Override
    public void onUpdateAction() {
        Log.d("StatusChecks", "OSU dialog: postponing update");
        MetricsLogger.logMetric(activity, "optional_update_postponed", "source", source);
        if (checker != null) {
            checker.proceed();
        }
        if (finishOnPostpone) {
            activity.finish();
        }
    }
}
