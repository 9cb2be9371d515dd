/*
 * Closes the activity with RESULT_OK. showUpdateError puts this listener on OK once the countdown
 * has been stopped.
 */
package tv.zalvetra.systemupdater;

import android.app.Activity;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
  final AutoUpdateActivity activity;

  DismissClickListener(AutoUpdateActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.setResult(Activity.RESULT_OK);
    activity.finish();
  }
}
