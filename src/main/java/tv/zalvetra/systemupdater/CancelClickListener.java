package tv.zalvetra.systemupdater;

import android.app.Activity;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
  final AutoUpdateActivity activity;

  CancelClickListener(AutoUpdateActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // Stops the countdown, then closes without applying and reports RESULT_OK, the same as
    // dismiss.
    activity.countdownActive = false;
    activity.setResult(Activity.RESULT_OK);
    activity.finish();
  }
}
