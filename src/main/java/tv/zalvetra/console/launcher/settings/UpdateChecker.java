/*
 * Background task that asks the system updater whether an update exists and then drives the update
 * activity's screen. onPreExecute switches the UI mode, and the background step collects failure
 * and any pending update into a result. The result then selects one of these outcomes: no network,
 * no updates, an update already downloaded, or a download to monitor. The check's progress
 * callback shares that result object, so it can mark the check failed while the check runs.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;


import org.json.JSONException;

import tv.zalvetra.console.R;
import tv.zalvetra.console.util.SystemUpdateUtils;

class UpdateChecker extends AsyncTask<Void, Void, UpdateCheckResult> {
    final UpdateActivity activity;
    private boolean interactive;
    /**
     * Volatile because checkForUpdate writes it on the worker thread and isStarted reads it on the
     * caller's thread.
     */
    private volatile boolean started;

    public UpdateChecker(UpdateActivity activity, boolean interactive) {
        this.activity = activity;
        this.interactive = interactive;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        UpdateActivity.setUiMode(activity, 1);
    }

    @Override
    protected UpdateCheckResult doInBackground(Void... voids) {
        return checkForUpdate();
    }

    @Override
    protected void onPostExecute(UpdateCheckResult result) {
        onCheckResult(result);
    }

    protected void onCheckResult(UpdateCheckResult result) {
        Log.v("Updater", "UpdateChecker postExecute");

        // A cancelled task returns here before touching any view.
        if (isCancelled()) {
            Log.v("Updater", "UpdateChecker was cancelled");
            return;
        }

        // Removes the activity's pending-check runnable now that a result is in.
        activity.mainHandler.removeCallbacks(activity.pendingCheckRunnable);
        activity.findViewById(R.id.checking_progress).setVisibility(View.GONE);

        if (result.failed) {
            Log.v("Updater", "UpdateChecker - failed.");
            activity.showNoNetwork();
        }
        else {
            SystemUpdateUtils.saveFirstBootCheck(activity);

            // An update counts only when the pending value is non-null and is either active or has
            // an expiry. Both branches below rely on update being non-null.
            if ((result.update != null && result.update.active) ||
                    (result.update != null && result.update.expiresAt != null)) {
                activity.setContentVisible(true);
                activity.showDownloadNotification();
                if (result.update.active) {
                    Log.v("Updater", "UpdateChecker - update already downloaded.");
                    activity.showWaitingForAdvance();
                }
                else {
                    Log.v("Updater", "UpdateChecker - starting download monitor.");
                    UpdateActivity.monitorDownload(activity, result.update.expiresAt);
                }

                // Only this branch clears the activity's checker reference; the failed and
                // no-update paths leave it set.
                activity.updateChecker = null;
            }
            else {
                Log.v("Updater", "UpdateChecker - no updates.");
                activity.showNoUpdates();
            }
        }
    }

    protected UpdateCheckResult checkForUpdate(Void... params) {
        UpdateCheckResult result = new UpdateCheckResult();
        try {
            result.failed = false; // must be set to false before checkForUpdate is called
            result.update = SystemUpdateUtils.checkForUpdate(activity, interactive, false, R.string.update_download_title, R.string.update_download_description, new UpdateCheckCallback(this, result));
            // Reached only when checkForUpdate returns without throwing.
            started = true;
        } catch (JSONException jsonEx) {
            result.update = null;
            result.failed = true;
            Log.i("Updater", "Update check failed: JSONException", jsonEx);
        } catch (InterruptedException intEx) {
            result.update = null;
            result.failed = true;
            Log.i("Updater", "Update check failed: InterruptedException", intEx);
        } catch (RemoteException remoteEx) {
            result.update = null;
            result.failed = true;
            Log.i("Updater", "Update check failed: RemoteException", remoteEx);
        }

        return result;
    }
}
