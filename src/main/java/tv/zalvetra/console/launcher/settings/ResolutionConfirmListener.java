package tv.zalvetra.console.launcher.settings;

import android.content.DialogInterface;

/**
 * OK handler for the resolution confirmation dialog; its onClick body is empty.
 */
class ResolutionConfirmListener
        implements DialogInterface.OnClickListener {
    final ResolutionChangeTask task;

    ResolutionConfirmListener(ResolutionChangeTask activity) {
        task = activity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
    }
}
