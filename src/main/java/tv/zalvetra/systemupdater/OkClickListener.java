/*
 * Applies the update at once: it stops the countdown so the ticker ends, then starts the apply
 * task.
 */
package tv.zalvetra.systemupdater;

import android.view.View;

class OkClickListener implements View.OnClickListener {
  final AutoUpdateActivity activity;

  OkClickListener(AutoUpdateActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.countdownActive = false;
    activity.clearCurrentActivity();
  }
}
