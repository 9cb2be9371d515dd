/*
 * Toggles the account age gate: with none set it opens the age-gate dialog to choose one, and with
 * one set it clears the gate by passing null to setAgeGate.
 */
package tv.zalvetra.console.launcher.settings;

import android.view.View;

import tv.zalvetra.console.launcher.store.ContentRating;
import tv.zalvetra.console.launcher.ui.AgeGateDialogFragment;

class ParentalControlsAccountClickListener
        implements View.OnClickListener {
    final ParentalControlsActivity activity;

    ParentalControlsAccountClickListener(ParentalControlsActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        if (activity.ageGate == null) {
            AgeGateDialogFragment ageDialog = new AgeGateDialogFragment();
            ageDialog.show(activity.getFragmentManager(), "dialog");
        } else {
            activity.setAgeGate((ContentRating) null);
        }
    }
}
