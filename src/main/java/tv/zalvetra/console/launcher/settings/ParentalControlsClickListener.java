/*
 * Toggles the PIN: with none set it opens the set-PIN dialog, and with one set it clears the code
 * by passing null to setPinCode.
 */
package tv.zalvetra.console.launcher.settings;

import android.view.View;

import tv.zalvetra.console.launcher.ui.SetPinDialog;

class ParentalControlsClickListener
        implements View.OnClickListener {
    final ParentalControlsActivity activity;

    ParentalControlsClickListener(ParentalControlsActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        if (!activity.pinEnabled) {
            SetPinDialog pinDialog = new SetPinDialog();
            pinDialog.show(activity.getFragmentManager(), "dialog");
        } else {
            activity.setPinCode(null);
        }
    }
}
