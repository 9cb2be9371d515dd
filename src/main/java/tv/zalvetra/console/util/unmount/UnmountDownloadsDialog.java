/*
 * Asks whether to go on unmounting while downloads are active. The caller must set the count and
 * the callback before showing it, because onCreateDialog reads the count. The button the user
 * picks is forwarded to the callback's perform or cancel, and then the dialog closes itself.
 */
package tv.zalvetra.console.util.unmount;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.guide.GuideAction;
import tv.zalvetra.console.ui.OuyaAlertBuilder;
import tv.zalvetra.console.ui.OuyaAlertDialog;

/**
 * Shows a downloads dialog
 */
public class UnmountDownloadsDialog extends DialogFragment implements
        DialogInterface.OnClickListener {

    /**
     * May stay null, in which case a button press only dismisses the dialog.
     */
    private GuideAction callback;

    /**
     * Stays 0 if setCount is never called, which selects the plural message.
     */
    private int count;

    /*
     * (non-Javadoc)
     * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create and initialize the downloads dialog
        OuyaAlertBuilder builder = new OuyaAlertBuilder(getActivity());
        builder.setTitle(R.string.unmount_downloads_dialog_title);
        // Only a count of exactly one uses the singular text; any other value, 0 included, is
        // formatted into the plural message, so a count of 3 puts 3 into the string.
        if (count == 1) {
            builder.setMessage(R.string.unmount_downloads_singular_dialog_message);
        } else {
            builder.setMessage(getString(R.string.unmount_downloads_dialog_message, count));
        }
        builder.setPositiveButton(R.string.dlg_ok, this);
        builder.setNegativeButton(R.string.cancel, this);
        builder.setCancelable(false);
        // The fragment is made non-cancelable as well as the builder, so only a button choice can
        // close the dialog.
        setCancelable(false);
        return builder.create();
    }

    /*
     * (non-Javadoc)
     * @see android.app.DialogFragment#onResume()
     */
    @Override
    public void onResume() {
        // The dialog exists once super.onResume has run, and focus then moves to the negative
        // button so that cancel is the default; the cast expects the builder to create an
        // OuyaAlertDialog.
        super.onResume();
        ((OuyaAlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCallback(GuideAction callback) {
        this.callback = callback;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
     * int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Buttons other than positive and negative reach no callback method.
        if (callback != null) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    callback.perform();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    callback.cancel();
                    break;
            }
        }

        // Runs for every button, with or without a callback.
        dismiss();
    }
}
