/*
 * Cancels the update-notes task when the dialog's cancel view is clicked, allowing its running
 * thread to be interrupted.
 */
package tv.zalvetra.console.launcher.settings;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final UpdateNotesTask task;

    CancelClickListener(UpdateNotesTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        task.cancel(true);
    }

}
