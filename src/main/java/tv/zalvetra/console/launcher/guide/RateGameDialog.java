/*
 * Dialog for picking a star rating or skipping. The RateButton reports star changes and
 * confirmation back to this fragment: changes update the caption, and confirmation hands the stars
 * to the listener set by setRatingListener and closes the dialog. SkipClickListener reads
 * dontAskCheckBox and listener directly, so both must stay package-visible.
 */
package tv.zalvetra.console.launcher.guide;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaDialog;
import tv.zalvetra.console.ui.RateButton;

public class RateGameDialog extends DialogFragment
        implements tv.zalvetra.console.ui.RatingListener {
    private TextView ratingText;
    private RateButton ratingButton;
    private Button skipButton;
    CheckBox dontAskCheckBox;
    RatingListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view fields are set only here, so the rating callbacks below rely on this dialog
        // having been created first.
        Dialog dialog = new OuyaDialog(getActivity(), R.style.Theme_OuyaRateDialog);

        View layout = View.inflate(getActivity(), R.layout.dialog_rategame, null);

        ratingButton = (RateButton)layout.findViewById(R.id.rate_button);
        ratingText = (TextView)layout.findViewById(R.id.rate_text);
        skipButton = (Button)layout.findViewById(R.id.skip_button);
        dontAskCheckBox = (CheckBox)layout.findViewById(R.id.dontask_checkbox);

        skipButton.setOnClickListener(new SkipClickListener(this));

        ratingButton.setOnRatingChangedListener(this);
        dialog.setContentView(layout);

        return dialog;
    }

    public void setRatingListener(RatingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActiveChanged(boolean active) {
        // When the button goes inactive, its stars are cleared with null.
        if (!active) {
            ratingButton.setStars(null);
        }
    }

    @Override
    public void onStarsConfirmed(int stars) {
        // Without a listener the rating is dropped, but the dialog still closes.
        if (this.listener != null) {
            this.listener.onRated(stars);
        }
        dismiss();
    }

    @Override
    public void onStarsChanged(Integer selected) {
        // A null selection clears the caption; 2 to 5 each have their own string, and any other
        // value, such as 1, 0 or 6, falls back to the rating-1 string.
        if (selected == null) {
            ratingText.setText(null);
        } else {
            int resId;

            switch (selected) {
                case 2:
                    resId = R.string.guide_rate_2;
                    break;
                case 3:
                    resId = R.string.guide_rate_3;
                    break;
                case 4:
                    resId = R.string.guide_rate_4;
                    break;
                case 5:
                    resId = R.string.guide_rate_5;
                    break;
                default:
                    resId = R.string.guide_rate_1;
                    break;
            }

            ratingText.setText(resId);
        }
    }
}
