/*
 * Closes the locale activity when its dialog is cancelled, for example by the back key.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.DialogInterface;

class LocaleCancelListener implements DialogInterface.OnCancelListener {

    final LocaleActivity activity;

    LocaleCancelListener(LocaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }

}
