/*
 * Runs one tick of AutoUpdateActivity's countdown. It decrements secondsRemaining, rewrites the
 * status text, and reposts itself one second later until the count reaches zero or countdownActive
 * is cleared.
 */
package tv.zalvetra.systemupdater;

import tv.zalvetra.console.R;

class CountdownTicker implements Runnable {
  final AutoUpdateActivity activity;

  CountdownTicker(AutoUpdateActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    if (activity.countdownActive) {
      activity.secondsRemaining--;
      // At zero both buttons are disabled and the apply starts. No repost follows, so the loop
      // ends.
      if (activity.secondsRemaining == 0) {
        activity.countdownActive = false;
        activity.statusText.setText(R.string.update_copy_message);
        activity.findViewById(R.id.ok).setEnabled(false);
        activity.findViewById(R.id.cancel).setEnabled(false);
        activity.clearCurrentActivity();
      } else {
        // Example: 65 gives "1 minute and 05 seconds.", 120 gives "2 minutes." and 9 gives "09
        // seconds."; the zero pad is added even when no minutes are shown.
        int extraSeconds = activity.secondsRemaining % 60;
        StringBuilder sb = new StringBuilder(128);
        sb.append(activity.waitingMessage);
        sb.append(' ');
        if (activity.secondsRemaining > 59) {
          sb.append(activity.secondsRemaining / 60);
          sb.append(" minute");
          if (activity.secondsRemaining >= 120) {
            sb.append('s');
          }
        }
        if (extraSeconds > 0) {
          if (activity.secondsRemaining > 59) {
            sb.append(" and ");
          }
          if (extraSeconds < 10) {
            sb.append('0');
          }
          sb.append(activity.secondsRemaining % 60);
          sb.append(" second");
          if (extraSeconds != 1) {
            sb.append('s');
          }
        }
        sb.append('.');
        activity.statusText.setText(sb.toString());
        activity.handler.postDelayed(this, 1000);
      }
    }
  }
}
