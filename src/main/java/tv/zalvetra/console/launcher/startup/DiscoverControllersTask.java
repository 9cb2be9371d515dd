/*
 * Starts Bluetooth discovery off the UI thread when no controller is connected, trying to enable
 * the adapter once if discovery cannot start. When the task finishes or is cancelled, it clears
 * the activity's discoveryTask reference. The check-and-start step runs under the activity's lock,
 * so two tasks never do it at the same time.
 */
package tv.zalvetra.console.launcher.startup;

import android.os.AsyncTask;
import android.widget.Toast;

import tv.zalvetra.console.R;
import tv.zalvetra.console.util.MiscUtil;

class DiscoverControllersTask extends AsyncTask<Void, Void, Boolean> {
    final PairControllersActivity activity;

    DiscoverControllersTask(PairControllersActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onCancelled(Boolean result) {
        cancelDiscoveryAndReset(result);
    }

    protected void cancelDiscoveryAndReset(Boolean result) {
        super.onCancelled(result);

        // Clearing the reference lets the activity start a new task, and the scan is cancelled so
        // none keeps running after a cancelled task.
        activity.discoveryTask = null;
        if (activity.bluetoothAdapter != null) {
            activity.bluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onDiscoveryFinished(result);
    }

    protected void onDiscoveryFinished(Boolean result) {
        super.onPostExecute(result);

        activity.discoveryTask = null;

        // A false result means the start conditions were not met (cancelled, controllers already
        // connected, or a scan already running); only then, and only when not cancelled, is the
        // activity's clearCurrentActivity called.
        if (!isCancelled() && !result.booleanValue()) {
            activity.clearCurrentActivity();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return discoverControllers(params);
    }

    protected Boolean discoverControllers(Void... params) {
        boolean latestDiscovering = false;
        synchronized (activity.lock) {
            try {
                // Waits 200 ms before checking; an interrupt just ends the wait early.
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            if (!isCancelled() && activity.connectedCount == 0
                    && !activity.bluetoothAdapter.isDiscovering()) {
                boolean discovering = activity.bluetoothAdapter.startDiscovery();
                if (!discovering) {
                    // enable is tried only after a failed start; discovery is retried once when
                    // enable returns true, and the error toast is posted when it returns false.
                    if (!activity.bluetoothAdapter.enable()) {
                        // toasts have to be shown from the UI thread
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,
                                    activity.getString(R.string.bluetooth_error_enabling),
                                    Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        discovering = activity.bluetoothAdapter.startDiscovery();
                    }
                }
                if (discovering) {
                    MiscUtil.logDebug("PairControllersActivity",
                            "Discovering controllers...");
                }
                // Set whenever the checks passed, even if discovery never started, so the result
                // says whether an attempt was made, not whether it worked.
                latestDiscovering = true;
            }
        }
        return latestDiscovering;
    }
}
