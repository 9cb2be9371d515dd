/*
 * On submit, reads the PIN from the dialog's view and rejects it with an inline error unless it
 * has exactly four characters. Otherwise it hands the PIN to the hosting ParentalControlsActivity
 * and closes the dialog.
 */
package tv.zalvetra.console.launcher.ui;

import android.view.View;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.settings.ParentalControlsActivity;

class SubmitPinListener implements View.OnClickListener
{        
    final SetPinDialog dialog;
    final View view;
    
    SubmitPinListener(SetPinDialog dialog, View view)
    {
        this.dialog = dialog;
        this.view = view;
    }
    
    @Override
    public void onClick(View v)
    {
        final TextView pinCodeTextView = (TextView) view.findViewById(R.id.pin_code);
        final String pinCode = pinCodeTextView.getText().toString();
        
        // Only the length is checked, so any four characters pass.
        if (pinCode.length() != 4) {
            pinCodeTextView.setError(dialog.getString(R.string.pin_code_min_length_requirement));
            return;
        }
        
        ParentalControlsActivity activity = (ParentalControlsActivity) dialog.getActivity();
        // With no activity attached the PIN is dropped and the dialog stays open.
        if (activity != null) {
            activity.setPinCode(pinCode);
            dialog.dismiss();
        }
    }
}
