package tv.zalvetra.console.util.unmount;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertBuilder;

/**
 * Shows a confirmation dialog
 */
public class UnmountConfirmDialog extends DialogFragment implements
        DialogInterface.OnClickListener {

    /**
     * Called when the user is done with the dialog.
     */
    private UnmountCallback listener;

    /*
     * (non-Javadoc)
     * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create and initialize the confirmation dialog
        OuyaAlertBuilder builder = new OuyaAlertBuilder(getActivity());
        builder.setTitle(R.string.unmount_dialog_title);
        builder.setMessage(R.string.unmount_dialog_message);
        builder.setPositiveButton(R.string.dlg_ok, this);
        builder.setNegativeButton(R.string.cancel_allcaps, this);
        // Back and outside touches cannot close the dialog, so every exit goes through onClick and
        // reaches listener.onDone().
        builder.setCancelable(false);
        setCancelable(false);
        return builder.create();
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
     * int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // On confirm, show the unmount progress dialog. Otherwise, just finish
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The progress dialog is shown before this one is dismissed, through the same fragment
            // manager.
            UnmountProgressDialog progress = new UnmountProgressDialog();
            progress.show(getFragmentManager(), "dialog");
        }
        dismiss();
        // Runs for both buttons, so setListener must be called before the dialog is shown.
        listener.onDone();
    }

    public void setListener(UnmountCallback listener) {
        this.listener = listener;
    }
}
