package tv.zalvetra.console.launcher.settings;

/**
 * Rebinds the updater service, then clears the activity's current activity.
 */
class UpdateRefreshRunnable
        implements Runnable {
    final UpdateActivity activity;

    UpdateRefreshRunnable(UpdateActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.bindUpdaterService();
        activity.clearCurrentActivity();
    }
}
