package tv.zalvetra.console.launcher.settings;

import android.view.View;

/**
 * Click handler for the update screen whose click does nothing.
 */
class UpdateNoopClickListener implements View.OnClickListener {
    final UpdateActivity activity;

    UpdateNoopClickListener(UpdateActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
    }
}
