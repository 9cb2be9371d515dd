/*
 * Click listener that dismisses the Bluetooth settings dialog; that dialog uses it for its OK
 * button.
 */
package tv.zalvetra.console.launcher.settings;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final BtcSettingsDialog dialog;

    DismissClickListener(final BtcSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        dialog.dismiss();
    }
}
