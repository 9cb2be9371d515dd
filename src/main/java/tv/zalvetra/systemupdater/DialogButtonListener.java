/*
 * Bound at construction to one ApplyUpdateTask; its empty onClick consumes the button's click
 * without leading anywhere.
 */
package tv.zalvetra.systemupdater;

import android.view.View;

/**
 * Set on the buttons of the apply progress dialog in place of their dismiss handling: while the
 * update is being applied a click does nothing, so the dialog stays up until the task ends.
 */
class DialogButtonListener implements View.OnClickListener {
  final ApplyUpdateTask task;

  DialogButtonListener(ApplyUpdateTask task) {
    this.task = task;
  }

  @Override
  public void onClick(View v) {
  }
}
