package tv.zalvetra.console.launcher.settings;

import android.content.DialogInterface;

/**
 * Closes the update screen from a dialog button without setting a result.
 */
class UpdateFinishDialogListener implements DialogInterface.OnClickListener {
    final UpdateActivity activity;

    UpdateFinishDialogListener(UpdateActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
