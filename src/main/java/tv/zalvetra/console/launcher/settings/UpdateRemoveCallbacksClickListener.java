package tv.zalvetra.console.launcher.settings;

import android.view.View;

/**
 * Stops the pending countdown step by removing its runnable from the handler, then clears the
 * current activity.
 */
class UpdateRemoveCallbacksClickListener implements View.OnClickListener {
    final UpdateActivity activity;

    UpdateRemoveCallbacksClickListener(UpdateActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        activity.countdownHandler.removeCallbacks(activity.countdownRunnable);
        activity.clearCurrentActivity();
    }
}
