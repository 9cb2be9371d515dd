/*
 * Shows a five-minute countdown before a waiting update is applied. CountdownTicker and the click
 * listeners share the fields below, and any of them can stop the countdown through
 * countdownActive. The update is applied through clearCurrentActivity when the count reaches zero
 * or OK is pressed. Cancel is offered only when the update is not required.
 */
package tv.zalvetra.systemupdater;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.util.SystemUpdateUtils;

public class AutoUpdateActivity extends AbstractUpdaterActivity {
  TextView statusText;
  Handler handler = new Handler();
  String waitingMessage;
  /**
   * Starts at 300. The first tick shows 299 because each tick decrements before it displays.
   */
  int secondsRemaining;
  /**
   * Clearing this stops the ticker: on its next run it sees false and does not repost itself.
   */
  boolean countdownActive;

  private Runnable countdownTask = new CountdownTicker(this);

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_autoupdate);

    statusText = (TextView) findViewById(R.id.text);
    findViewById(R.id.ok).setOnClickListener(new OkClickListener(this));

    View cancelView = findViewById(R.id.cancel);
    if (SystemUpdateUtils.isRequiredUpdate(this)) {
      cancelView.setVisibility(View.GONE);
      cancelView.setOnClickListener(null);
    } else {
      cancelView.setVisibility(View.VISIBLE);
      cancelView.setOnClickListener(new CancelClickListener(this));
    }

    waitingMessage = getText(R.string.update_waiting_message).toString();

    secondsRemaining = 5 * 60;
    countdownActive = true;
    // The ticker runs on this handler after onCreate returns, so an error found below stops the
    // countdown before its first tick.
    handler.post(countdownTask);

    // The waiting update is checked before the countdown can apply it: a bad file shows the
    // problem, and a modified system asks the service for a full update instead.
    UpdateResult result = applySystemUiFlags();
    if (result == UpdateResult.UpdateFileMD5) {
      onValidationFailed();
    } else if (result == UpdateResult.SystemModified) {
      onActiveChanged(true);
    }
  }

  @Override
  protected void showUpdateError(UpdateError updateError) {
    countdownActive = false;
    statusText.setText(R.string.update_problem);
    View cancelView = findViewById(R.id.cancel);
    cancelView.setVisibility(View.GONE);
    cancelView.setOnClickListener(null);
    // OK now only closes the screen; the countdown is already stopped, so nothing is applied.
    findViewById(R.id.ok).setOnClickListener(new DismissClickListener(this));
  }

  @Override
  protected void onActiveChanged(boolean active) {
    Intent checkIntent = new Intent(this, AutoUpdateService.class);
    checkIntent.putExtra("extra_force_full_update", active);
    checkIntent.putExtra("trigger_auto_update", true);
    startService(checkIntent);
    finish();
  }

}
