/*
 * Click handler that closes the pairing screen with RESULT_OK, so an activity that started it for
 * a result sees success.
 */
package tv.zalvetra.console.launcher.startup;

import android.app.Activity;
import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final PairControllersActivity activity;

    FinishOnClickListener(PairControllersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
