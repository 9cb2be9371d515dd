/*
 * Applies the rating checked in the age-gate dialog to the host ParentalControlsActivity and then
 * closes the dialog.
 */
package tv.zalvetra.console.launcher.ui;

import android.view.View;
import android.widget.RadioGroup;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.settings.ParentalControlsActivity;
import tv.zalvetra.console.launcher.store.ContentRating;

class AgeGateSubmitListener implements View.OnClickListener {
    final AgeGateDialogFragment fragment;
    final View view;

    AgeGateSubmitListener(AgeGateDialogFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        ParentalControlsActivity activity = (ParentalControlsActivity)fragment.getActivity();
        // With the fragment detached there is no activity, so nothing is set and the dialog stays
        // open.
        if (activity != null) {
            RadioGroup ratingsGroup = (RadioGroup)view.findViewById(R.id.content_ratings_group);
            // The checked id is the rating's ordinal, assigned when the buttons were built, so it
            // indexes values() directly: a checked id of 2 selects values()[2].
            activity.setAgeGate(ContentRating.values()[ratingsGroup.getCheckedRadioButtonId()]);
            fragment.dismiss();
        }

    }
}
