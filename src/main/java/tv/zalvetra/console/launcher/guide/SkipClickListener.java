/*
 * Click handler for the rating dialog's skip button: it reports a dismissal with the checkbox
 * state to the dialog's listener, if one is set, and then always closes the dialog.
 */
package tv.zalvetra.console.launcher.guide;

import android.view.View;

class SkipClickListener implements View.OnClickListener {
    final RateGameDialog dialog;

    SkipClickListener(RateGameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onDismissed(dialog.dontAskCheckBox.isChecked());
        }
        dialog.dismiss();
    }
}
