package tv.zalvetra.console.launcher.settings;

/**
 * Cancels the activity's update checker only if it has not started yet, then drops the reference.
 */
class UpdateCancelRunnable
        implements Runnable {
    final UpdateActivity activity;

    UpdateCancelRunnable(UpdateActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        if (activity.updateChecker != null && !activity.updateChecker.isStarted()) {
            // True asks AsyncTask to interrupt the worker thread if it is running.
            activity.updateChecker.cancel(true);
            activity.updateChecker = null;
        }
    }
}
