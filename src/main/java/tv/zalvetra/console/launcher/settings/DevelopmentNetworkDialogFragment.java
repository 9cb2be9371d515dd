/*
 * Confirmation dialog with OK and Cancel buttons, where the fragment itself handles both clicks.
 * Only OK runs the Action supplied through setListener, and either button then dismisses the
 * dialog.
 */
package tv.zalvetra.console.launcher.settings;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertBuilder;
import tv.zalvetra.console.ui.OuyaAlertDialog;

public class DevelopmentNetworkDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener {
    /**
     * May be null, in which case OK only dismisses the dialog.
     */
    private Action listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        OuyaAlertBuilder builder = new OuyaAlertBuilder(getActivity());
        builder.setTitle(R.string.development_network_on_title);
        builder.setMessage(R.string.development_network_on_message);
        builder.setPositiveButton(R.string.dlg_ok, this);
        builder.setNegativeButton(R.string.cancel, this);
        return builder.create();
    }

    public void setListener(Action listener) {
        this.listener = listener;
    }

    /**
     * Focus the Cancel button by default.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the dialog built in onCreateDialog to be an OuyaAlertDialog, and focus
        // is set again on every resume.
        OuyaAlertDialog dialog = (OuyaAlertDialog) getDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only BUTTON_POSITIVE runs the action; Cancel and any other button value go straight to
        // dismiss.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (listener != null) {
                listener.perform();
            }
        }

        dismiss();
    }
}
