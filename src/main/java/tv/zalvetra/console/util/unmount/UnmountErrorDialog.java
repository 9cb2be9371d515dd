/*
 * Reports a failed unmount and offers a retry. Retry shows a fresh progress dialog, which checks
 * downloads and attempts the unmount again when it resumes. Either button then closes this dialog,
 * and neither button reaches any callback.
 */
package tv.zalvetra.console.util.unmount;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertBuilder;

/**
 * Shows an error dialog
 */
public class UnmountErrorDialog extends DialogFragment implements
        DialogInterface.OnClickListener {

    /*
     * (non-Javadoc)
     * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create and initialize the error dialog
        OuyaAlertBuilder builder = new OuyaAlertBuilder(getActivity());
        builder.setTitle(R.string.unmount_error_dialog_title);
        builder.setMessage(R.string.unmount_error_dialog_message);
        builder.setPositiveButton(R.string.retry, this);
        builder.setNegativeButton(R.string.cancel, this);
        builder.setCancelable(false);
        // Making both the builder and the fragment non-cancelable leaves the two buttons as the
        // only way out.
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
        // Retry restarts the whole flow, since the new progress dialog's onResume registers the
        // receiver and starts the downloads check.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            UnmountProgressDialog progress = new UnmountProgressDialog();
            // Uses the same "dialog" tag as the confirmation dialog does.
            progress.show(getFragmentManager(), "dialog");
        }
        dismiss();
    }
}
