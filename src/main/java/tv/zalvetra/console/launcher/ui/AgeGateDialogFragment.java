/*
 * Builds a dialog where the user picks one content rating as the age gate. One radio button is
 * added per rating except EVERYONE, and each button uses the rating's ordinal as its view id, so
 * the submit listener can map the checked id back to a rating. Submit and cancel both end in
 * dismiss. On any dismissal the host activity reapplies its system UI flags, and that activity
 * must be a ParentalControlsActivity.
 */
package tv.zalvetra.console.launcher.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.settings.ParentalControlsActivity;
import tv.zalvetra.console.launcher.store.ContentRating;
import tv.zalvetra.console.ui.OuyaDialogFragment;

public class AgeGateDialogFragment extends OuyaDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_set_age_gate, null, false);
        final RadioGroup ratingsGroup = (RadioGroup)view.findViewById(R.id.content_ratings_group);
        for(ContentRating rating : ContentRating.values()) {
            if (rating == ContentRating.EVERYONE) continue;
            RadioButton button = new RadioButton(getActivity());
            // The ordinal doubles as the view id, and AgeGateSubmitListener indexes
            // ContentRating.values() with the checked id, so ids and enum order must stay in step.
            button.setId(rating.ordinal());
            button.setText(rating.getLocalizedLabel(getActivity()));
            // Only the first button added starts checked, so submit finds a checked id whenever
            // any rating besides EVERYONE exists.
            if (ratingsGroup.getChildCount() == 0) button.setChecked(true);
            ratingsGroup.addView(button);
        }

        view.findViewById(R.id.submit_button).setOnClickListener(new AgeGateSubmitListener(this, view));
        view.findViewById(R.id.cancel_button).setOnClickListener(new AgeGateCancelListener(this));
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The cast throws ClassCastException under any other host activity; a null activity after
        // detach is skipped.
        ParentalControlsActivity parentActivity = (ParentalControlsActivity)getActivity();
        if (parentActivity != null) {
            parentActivity.applySystemUiFlags();
        }
    }
}
