/*
 * A non-cancelable alert telling the user there are no purchases. Its one button and any dismissal
 * both run the action given to newInstance.
 */
package tv.zalvetra.console.launcher.play;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertBuilder;

public class NoPurchasesDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private Runnable onDismissAction;

    public static NoPurchasesDialog newInstance(Runnable onDismissAction) {
        NoPurchasesDialog dialog = new NoPurchasesDialog();
        dialog.onDismissAction = onDismissAction;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        OuyaAlertBuilder builder = new OuyaAlertBuilder(getActivity());
        builder.setTitle(R.string.play_no_purchases_title);
        builder.setMessage(R.string.play_no_purchases_message);
        builder.setPositiveButton(R.string.ok, this);
        // Both the dialog and the fragment are made non-cancelable, so back or a touch outside
        // does not close it.
        builder.setCancelable(false);
        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        onDismissAction.run();
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Sending dismissal through onClick means the action runs however the dialog goes away.
        onClick(dialog, 0); // Simulate clicking 'ok' on the dialog
    }
}
