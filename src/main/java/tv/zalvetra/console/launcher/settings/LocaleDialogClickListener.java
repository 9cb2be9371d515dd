/*
 * Closes the locale activity when any dialog button is pressed; the button index is not checked.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.DialogInterface;

class LocaleDialogClickListener implements DialogInterface.OnClickListener {

    final LocaleActivity activity;

    LocaleDialogClickListener(LocaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }

}
