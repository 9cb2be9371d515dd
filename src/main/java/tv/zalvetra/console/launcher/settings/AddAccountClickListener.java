/*
 * Dialog button handler that starts adding an account through the activity's ouyaService. The
 * which argument is ignored, so any button starts it.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.DialogInterface;

class AddAccountClickListener implements DialogInterface.OnClickListener {

    final ManageActivity activity;

    AddAccountClickListener(ManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.ouyaService.addAccount(activity, new AddAccountCallback(this));
    }
}
