/*
 * Background task that validates a downloaded update and reacts on the main thread. The background
 * step returns the UpdateResult produced by the activity's applySystemUiFlags. On success the
 * activity waits for advance. A modified system or a bad file checksum cancels the download, and
 * cancelling the task cancels the download and reports validation failure. Completion and
 * cancellation both clear the activity's validationTask reference.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.Context;
import android.os.AsyncTask;

import tv.zalvetra.console.util.AppVersion;
import tv.zalvetra.console.util.SystemUpdateUtils;
import tv.zalvetra.metrics.MetricsLogger;
import tv.zalvetra.systemupdater.UpdateResult;

class UpdateValidationTask extends AsyncTask<Void, Void, UpdateResult> {
    final UpdateActivity activity;
    private Context context;

    public UpdateValidationTask(UpdateActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected UpdateResult doInBackground(Void... params) {
        return validateUpdate();
    }

    @Override
    protected void onPostExecute(UpdateResult updateResult) {
        onUpdateFinished(updateResult);
    }

    @Override
    protected void onCancelled(UpdateResult updateResult) {
        onUpdateCancelled(updateResult);
    }

    protected UpdateResult validateUpdate(Void... params) {
        return activity.applySystemUiFlags();
    }

    protected void onUpdateCancelled(UpdateResult updateResult) {
        activity.cancelDownload();
        activity.onValidationFailed();
        activity.validationTask = null;
        super.onCancelled(updateResult);
    }

    protected void onUpdateFinished(UpdateResult updateResult) {
        // Results other than the three handled here only clear the task reference.
        if (updateResult == UpdateResult.Success) {
            activity.showWaitingForAdvance();

            MetricsLogger.logMetric(context, "incremental_validation_succeeded");
        } else if (updateResult == UpdateResult.SystemModified) {
            AppVersion currentVersion = SystemUpdateUtils.getCurrentFirmwareVersion();
            // The current version falls back to <unknown> when it cannot be read.
            MetricsLogger.logMetric(context, "incremental_validation_failed_system_modified",
                    "current_version", (currentVersion != null) ? currentVersion.toString() : "<unknown>",
                    "target_version", SystemUpdateUtils.checkValidationFailure(context),
                    "failure_details", SystemUpdateUtils.getValidationFailureDetails(context));

            activity.cancelDownload();
            // Unlike the checksum case, this path calls onActiveChanged(true) rather than
            // onValidationFailed.
            activity.onActiveChanged(true);
        } else if (updateResult == UpdateResult.UpdateFileMD5) {
            MetricsLogger.logMetric(context, "update_download_failed_md5");

            activity.cancelDownload();
            activity.onValidationFailed();
        }
        activity.validationTask = null;
    }
}
