package tv.zalvetra.console.launcher.settings;

import android.content.DialogInterface;

/**
 * Finishes the update screen from a dialog button with result -1, which is Activity.RESULT_OK.
 */
class UpdateDoneClickListener implements DialogInterface.OnClickListener {
    final UpdateActivity activity;

    UpdateDoneClickListener(UpdateActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.setResult(-1);
        activity.finish();
    }
}
