/*
 * Click listener that only calls applySystemUiFlags on the change-password activity, whatever view
 * was clicked.
 */
package tv.zalvetra.console.launcher.settings;

import android.view.View;

class ChangePasswordClickListener implements View.OnClickListener {
    final ChangePasswordActivity activity;

    ChangePasswordClickListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.applySystemUiFlags();
    }
}
