package tv.zalvetra.console.launcher.settings;

import android.view.View;

/**
 * Closes the update screen on click.
 */
class UpdateCloseClickListener implements View.OnClickListener {
    final UpdateActivity activity;

    UpdateCloseClickListener(UpdateActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
