package tv.zalvetra.console.launcher.settings;

import android.view.View;

/**
 * Restarts the update download, passing false to startDownload.
 */
class UpdateRetryClickListener implements View.OnClickListener {
    final UpdateActivity activity;

    UpdateRetryClickListener(UpdateActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        activity.startDownload(false);
    }
}
