/*
 * Dialog fragment for entering a PIN. It inflates its layout and wires submit to
 * SubmitPinListener, which checks and stores the PIN, and cancel to a listener that only
 * dismisses. Every dismissal, from either button or otherwise, asks the hosting
 * ParentalControlsActivity to reapply its system UI flags.
 */
package tv.zalvetra.console.launcher.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.settings.ParentalControlsActivity;
import tv.zalvetra.console.ui.OuyaDialogFragment;

public class SetPinDialog extends OuyaDialogFragment
{        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_set_pin, null /* root */, false /*attachToRoot*/);
        
        // The listener gets the inflated view so it can find the PIN field when clicked.
        view.findViewById(R.id.submit_button).setOnClickListener(new SubmitPinListener(this, view));
        view.findViewById(R.id.cancel_button).setOnClickListener(new CancelClickListener2(this));
        
        return view;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) 
    {
        super.onDismiss(dialog);
        // The cast assumes the host is a ParentalControlsActivity. getActivity is null once the
        // fragment is detached, hence the check.
        final ParentalControlsActivity activity = (ParentalControlsActivity) getActivity();
        if (activity != null) {
            activity.applySystemUiFlags();
        }
    }
}
