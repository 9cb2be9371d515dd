/*
 * Confirmation dialog for powering off: OK runs the GuideAction given through setAction, typically
 * a PowerOffAction, while Cancel only closes the dialog.
 */
package tv.zalvetra.console.launcher.guide;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertBuilder;
import tv.zalvetra.console.ui.OuyaAlertDialog;

public class PowerOffConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * May stay null, in which case OK only dismisses.
     */
    private GuideAction action;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        OuyaAlertBuilder builder = new OuyaAlertBuilder(getActivity());
        builder.setTitle(R.string.guide_power_off_confirm_title);
        builder.setMessage(R.string.guide_power_off_confirm_message);
        builder.setPositiveButton(R.string.dlg_ok, this);
        builder.setNegativeButton(R.string.cancel, this);
        OuyaAlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void onResume() {
        // Runs after onCreateDialog has built the buttons and again on every resume, so a
        // returning dialog again defaults to cancel.
        super.onResume();
        // Select the "cancel" button by default
        OuyaAlertDialog dialog = (OuyaAlertDialog)getDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
    }

    /**
     * Both buttons route here; dismiss runs for every button after the optional action, so the
     * dialog never stays open after a press.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && action != null) {
            action.perform();
        }
        dismiss();
    }

    public void setAction(GuideAction action) {
        this.action = action;
    }
}
