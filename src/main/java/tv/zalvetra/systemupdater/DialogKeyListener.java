/*
 * Decides key by key whether the dialog consumes the key, from the status of the one
 * ApplyUpdateTask it was built with.
 */
package tv.zalvetra.systemupdater;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

/**
 * Swallows every key (back included) while the update is being applied, so the progress dialog
 * cannot be closed before the task ends.
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {
  final ApplyUpdateTask task;

  DialogKeyListener(ApplyUpdateTask task) {
    this.task = task;
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // Returning true marks the key handled. Once the task is FINISHED it returns false, and keys,
    // back included, reach the dialog again.
    return task.getStatus() != AsyncTask.Status.FINISHED;
  }
}
