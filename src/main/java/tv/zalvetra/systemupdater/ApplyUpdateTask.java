/*
 * Runs the apply step off the main thread while a dialog is shown. doInBackground waits for the
 * activity's service binding and then calls applyUpdateFile on the cached file. onPostExecute
 * closes the dialog and reports a false result through showUpdateError.
 */
package tv.zalvetra.systemupdater;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertBuilder;
import tv.zalvetra.console.ui.OuyaAlertDialog;
import tv.zalvetra.console.util.SystemUpdateUtils;
import tv.zalvetra.metrics.MetricsLogger;

class ApplyUpdateTask extends AsyncTask<Void, String, Boolean> {

  private OuyaAlertDialog progressDialog = null;
  final AbstractUpdaterActivity activity;

  ApplyUpdateTask(AbstractUpdaterActivity activity) {
    this.activity = activity;
  }

  @Override
  protected Boolean doInBackground(Void... avoid) {
    final String TAG = "UpdateActivity";
    // Ten one-second pauses, so the task waits about ten seconds at most for a connection.
    int retries = 10;
    while (activity.updaterService == null) {
      // This does nothing while a bind is pending; it starts a new bind only after a disconnect
      // has cleared both fields.
      activity.bindUpdaterService();
      // Example: after the tenth pause retries is 0, so the next pass with no service logs and
      // returns false. An interrupted pause still uses up a retry.
      if (activity.bindRequested && retries > 0) {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException ex) {
          Log.w(TAG, "Updater service connection pause was interrupted");
        }
        --retries;
      } else {
        Log.w(TAG, "Update service connection aborted : " + activity.bindRequested + " : " + retries);
        return false;
      }
    }
    try {
      // Download info is cleared and the metric is logged before the remote call, so both happen
      // even if applying fails.
      SystemUpdateUtils.clearDownloadInfo(activity);
      MetricsLogger.logMetric(activity, "system_update_installed");
      return activity.updaterService.applyUpdateFile(SystemUpdateUtils.cachedFile);
    } catch (RemoteException ex) {
      Log.e(TAG, "Problem applying update", ex);
      return false;
    }
  }

  @Override
  protected void onPreExecute() {
    progressDialog = new OuyaAlertBuilder(activity)
            .setTitle(R.string.update_copy_title)
            .setMessage(R.string.update_copy_message)
            .create();
    progressDialog.show();
    DialogButtonListener dialogButtonListener = new DialogButtonListener(this);
    progressDialog.setOnKeyListener(new DialogKeyListener(this));
    progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(dialogButtonListener);
    progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(dialogButtonListener);
    progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(dialogButtonListener);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    // Only an explicit false shows ApplyFailed; on true the dialog just closes.
    if (result != null && !result) {
      activity.showUpdateError(UpdateError.ApplyFailed);
    }
  }

}
