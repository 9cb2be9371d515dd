package tv.zalvetra.console.launcher.settings;

import android.content.DialogInterface;

/**
 * Cancel handler for the resolution confirmation dialog built by ResolutionChangeTask; its onClick
 * body is empty.
 */
class ResolutionCancelListener
        implements DialogInterface.OnClickListener {
    final ResolutionChangeTask task;

    ResolutionCancelListener(ResolutionChangeTask activity) {
        task = activity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
    }
}
